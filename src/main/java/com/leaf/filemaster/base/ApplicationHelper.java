package com.leaf.filemaster.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.leaf.filemaster.duplimage.helper.DuplimageFingerHelper;
import com.leaf.filemaster.utility.UiUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApplicationHelper extends Application {

    /**
     * Shared by all instances; whichever constructor or onCreate call ran last decides its value.
     */
    private static Context mContext;
    private static final String TAG = "ApplicationHelper";
    private static final boolean DEBUG = AppEnv.DEBUG;
    /**
     * Cache limits for the image loader: 2 MB in memory and 10 MB on disk.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
    public static final int MAX_DISK_CACHE_SIZE = 10 * 1024 * 1024;


    public ApplicationHelper(Context application) {
        mContext = application;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
    }

    /**
     * Both steps run off the calling thread, so init returns before the loader is configured.
     */
    public void init() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                initImageLoader(mContext);
                initConfig();
            }
        }).start();

    }

    public void openSyncService() {
        Intent intent = new Intent(mContext, SyncServiceProcess.class);
        mContext.startService(intent);
    }

    /**
     * init universal imageLoader
     *
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Views are cleared before each load, images are cached in memory and on disk, and EXIF
        // orientation is ignored.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(false)
                .resetViewBeforeLoading(true)
                .build();

        // LIFO order serves the most recently requested images first; loader threads run two steps
        // below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCache(new WeakMemoryCache())
                .discCacheSize(MAX_DISK_CACHE_SIZE)
                .memoryCacheSize(MAX_MEMORY_CACHE_SIZE)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new ApkIconDownloader(context))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads "apk://" + path as the icon of the APK at path, beside the schemes the library knows.
     */
    static class ApkIconDownloader extends BaseImageDownloader {
        private static final String APK_SCHEME = "apk://";

        ApkIconDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            if (!imageUri.startsWith(APK_SCHEME)) {
                return super.getStreamFromOtherSource(imageUri, extra);
            }
            String path = imageUri.substring(APK_SCHEME.length());
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info == null) {
                throw new IOException("Not an APK: " + path);
            }
            // The icon is read from the archive's own resources.
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            Drawable icon = info.applicationInfo.loadIcon(pm);
            // An icon with no intrinsic size reports -1, so each side is raised to at least 1, the
            // smallest size createBitmap accepts.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                    Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The drawable is re-encoded as lossless PNG because the downloader must hand back a
            // byte stream for the loader to decode.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    private void initConfig() {
        //add for duplimage
        int duplimageHeight=UiUtil.getHeight() * 8 / UiUtil.getWidth();
        DuplimageFingerHelper.setDuplimageHeight(duplimageHeight);
        Log.d("paris","initConfig height:"+duplimageHeight);

    }

}

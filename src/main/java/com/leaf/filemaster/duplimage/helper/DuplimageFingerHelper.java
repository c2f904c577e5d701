/*
 * Turns an image file into a hexadecimal average-hash string and compares two such strings.
 * generateFingerPrint decodes a subsampled bitmap and scales it to 8 pixels wide by the configured
 * height. It turns each pixel to gray, sets a bit to 1 when the pixel is at or above the mean, and
 * packs the bits four at a time into hex digits. Height and threshold are shared static state, and
 * setDuplimageHeight is the only method that sets them together.
 */
package com.leaf.filemaster.duplimage.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 生成指纹
 */
public class DuplimageFingerHelper {
    private static final boolean DEBUG = false;

    private static final String TAG = "DuplicateImageHelper";
    /**
     * 8 by the default height of 14 gives 112 bits, which become 28 hex digits.
     */
    private static final int DUPLICATE_IMAGE_WIDTH = 8;
    private static final int DUPLICATE_IMAGE_HEIGHT = 14;

    private static int duplimageHeight = 0;
    /**
     * Stays 0 until setDuplimageHeight or setDuplimageThreshold is called.
     */
    private static int duplimageThreshold = 0;

    public static int getDuplimageThreshold() {
        return duplimageThreshold;
    }

    public static void setDuplimageThreshold(int duplimageThreshold) {
        DuplimageFingerHelper.duplimageThreshold = duplimageThreshold;
    }

    public static int getDuplimageHeight() {
        return duplimageHeight;
    }

    public static void setDuplimageHeight(int duplimageHeight) {
        DuplimageFingerHelper.duplimageHeight = duplimageHeight;

        // Taller grids give longer hashes, so more differing digits are allowed: 13 or 14 rows
        // give 5, more than 14 give 6, and anything else gives 4.
        if (duplimageHeight == 13 || duplimageHeight == 14) {
            setDuplimageThreshold(5);
        } else if (duplimageHeight > 14) {
            setDuplimageThreshold(6);
        } else {
            setDuplimageThreshold(4);
        }
    }

    public static String generateFingerPrint(String filePath) {
        int width = DUPLICATE_IMAGE_WIDTH;
        int height = DUPLICATE_IMAGE_HEIGHT;
        // Heights of zero or less leave the default of 14 in place.
        if (DuplimageFingerHelper.getDuplimageHeight() > 0) {
            height = DuplimageFingerHelper.getDuplimageHeight();
        }
        String s = null;
        Bitmap thumb = thumbImage(filePath, width, height);
        // A null return means the file could not be decoded.
        if (thumb == null) {
            return s;
        }
        /** grey * */
        int[] pixels = calculateGray(thumb, width, height);

        /** avg **/
        int avgPixel = getAverage(pixels);

        /** compare **/
        int[] comps = comparePixels(pixels, avgPixel, width, height);

        /** hashCode **/
        s = getHashCode(comps);
        return s;
    }

    /**
     * 图片压缩功能方法
     */
    public static Bitmap thumbImage(String filePath, int reqWidth, int reqHeight) {
        Bitmap btm;

        /** First decode with inJustDecodeBounds=true to check dimensions **/
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        /** Calculate inSampleSize **/

        final int height = options.outHeight;
        final int width = options.outWidth;
        int sample = calculSampleSize(width, height, reqWidth, reqHeight);
        options.inSampleSize = sample;
        /** Decode bitmap with inSampleSize set **/
        options.inJustDecodeBounds = false;

        btm = BitmapFactory.decodeFile(filePath, options);

        /** 缩放至指定尺寸 **/
        if (btm != null) {
            btm = zoomImage(btm, btm.getWidth(), btm.getHeight(), reqWidth, reqHeight);
        }
        return btm;
    }

    /** 计算采样后图片缩放比例 **/
    private static int calculSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The cutoffs are the squares of the requested sizes. For a 4000x3000 image with a request
        // of 8x14, both sides exceed 64 and 196; the width ratio rounds to 63 and the height ratio
        // to 15, so the smaller value, 15, is used.
        if (height > reqHeight * reqHeight && width > reqWidth * reqWidth) {
            final int heightRatio = Math.round((float) height / (float) (reqHeight * reqHeight));
            final int widthRatio = Math.round((float) width / (float) (reqWidth * reqWidth));
            /** Choose the smallest ratio as inSampleSize value,
             * this will guarantee a final image
             * with both dimensions larger than or equal to the
             * requested height and width. **/
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /** 图片按比例缩放至指定尺寸 **/
    public static Bitmap zoomImage(Bitmap bgimage, int originWidth, int originHeight, int newWidth, int newHeight) {
        float width = originWidth;
        float height = originHeight;
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix scales the whole source so the result is about newWidth by newHeight,
        // whatever the original aspect ratio.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }

    /**
     * calculate pixels grey
     */
    private static int[] calculateGray(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // Pixels are stored column by column: column i starts at index i*height.
                pixels[i * height + j] = rgbToGray(bitmap.getPixel(i, j));
            }
        }
        return pixels;
    }

    private static int rgbToGray(int pixels) {
        /**
         * 图片采用ARGB方式存储，此处按一定比例将每个像素点的RGB转为灰度值
         */
        int _red = (pixels >> 16) & 0xFF;
        int _green = (pixels >> 8) & 0xFF;
        int _blue = (pixels) & 0xFF;

        // Example: the pixel 0xFF336699 has red 51, green 102 and blue 153, which gives 15.249 +
        // 59.874 + 17.442 = 92.565, truncated to 92.
        return (int) (0.299 * _red + 0.587 * _green + 0.114 * _blue);
    }

    /**
     * calculate average
     */
    private static int getAverage(int[] pixels) {
        int m = 0;
        for (int i = 0; i < pixels.length; i++) {
            m += pixels[i];
        }
        // Integer division truncates the mean, and the array must not be empty.
        m = m / pixels.length;
        return m;
    }

    /**
     * compare pixels
     */
    private static int[] comparePixels(int[] pixels, int avgPixel, int width, int height) {
        int[] comps = new int[width * height];
        for (int i = 0; i < comps.length; i++) {
            // A pixel exactly equal to the mean counts as 1.
            if (pixels[i] >= avgPixel) {
                comps[i] = 1;
            } else {
                comps[i] = 0;
            }
        }
        return comps;
    }

    /*
     * 0：表示像素点灰度低于平均值
     * 1：表示像素点灰度不低于平均值
     *
     * 每4位转成一位十六进制数
     */
    private static String getHashCode(int[] comps) {
        StringBuffer hashCode = new StringBuffer();
        for (int i = 0; i < comps.length; ) {
            // Reads four bits, most significant first; the input length must be a multiple of 4.
            // Example: the bits 1,0,1,1 make 8+0+2+1 = 11, which is written as "b".
            int result = comps[i] * (int) Math.pow(2, 3) + comps[i + 1] * (int) Math.pow(2, 2) + comps[i + 2] * (int) Math.pow(2, 1) + comps[i + 3];
            //转成十六进制数
            hashCode.append(Integer.toHexString(result));
            i = i + 4;
        }
        return hashCode.toString();
    }

    //计算两个hash码的hamming距离
    public static int hammingDistance(String hashCodeA, String hashCodeB) {
        int difference = 0;
        // Counts differing hex characters, not bits, over the length of A. Example: "a3" against
        // "a7" gives 1, even though 3 and 7 differ in one bit.
        int len = hashCodeA.length();
        for (int i = 0; i < len; i++) {
            if (hashCodeA.charAt(i) != hashCodeB.charAt(i)) {
                difference++;
            }
        }
        return difference;
    }
}

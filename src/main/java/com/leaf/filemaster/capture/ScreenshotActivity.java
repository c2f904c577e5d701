/*
 * Shows a screen with one button that captures screenshots into a "mira" folder on external
 * storage. onCreate creates that folder if needed. Each tap then starts a new thread that runs
 * ScreenShot.shoot with this activity and the folder.
 */
package com.leaf.filemaster.capture;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.leaf.filemaster.R;

import java.io.File;

public class ScreenshotActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot_layout);
        // 获取 SD 卡路径
        File sdcard = Environment.getExternalStorageDirectory();
        // The folder is final so that the Runnable below can capture it.
        final File screenShotDir = new File(sdcard, "mira");
        // This test covers a missing path and also a plain file that already has that name.
        if (!screenShotDir.exists() || !screenShotDir.isDirectory()) {
            screenShotDir.mkdirs();
        }

        // Shooting runs off the UI thread, each tap on a thread of its own.
        final Runnable shoot = new Runnable() {
            @Override
            public void run() {
                ScreenShot.shoot(ScreenshotActivity.this, screenShotDir);
            }
        };

        TextView start = (TextView) findViewById(R.id.screenshot);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick repeated taps start threads that run at the same time.
                new Thread(shoot).start();
            }
        });


    }
}

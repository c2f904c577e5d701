package com.leaf.filemaster;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: the phone is set up, the launcher activity starts, and what it shows is
 * printed and saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Activity activity = Phone.launch();
        System.out.println("Screen texts: " + Phone.texts(activity.getWindow().getDecorView()));
        System.out.println("Screenshot: " + Phone.screenshot(activity, "start").getAbsolutePath());
    }
}

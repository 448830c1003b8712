/*
 * Holds one static flag, isrecreate, shared by every instance and false until set.
 */
package com.bradelia.app;

import android.app.Activity;

/**
 * A screen of the app that SplashPage opens while a gift ride waits for a driver.
 */
public class TimerPage extends Activity {
    public static boolean isrecreate;
}

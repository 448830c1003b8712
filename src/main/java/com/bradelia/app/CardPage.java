package com.bradelia.app;

import android.app.Activity;

/**
 * A screen of the app that SplashPage opens.
 */
public class CardPage extends Activity {
}

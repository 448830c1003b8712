package com.bradelia.NewKotlin.Di.view.activity

import android.app.Activity

/**
 * The trip screen of the app, which SplashPage opens for a ride.
 */
class KotlinTripPageActivity : Activity()

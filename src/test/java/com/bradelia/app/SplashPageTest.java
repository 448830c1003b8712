package com.bradelia.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.bradelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

    @Test
    public void startsWithTheSplashLayout() {
        AppHost.prepareDevice();
        SplashPage splash = AppHost.startSplash(new Intent(RuntimeEnvironment.getApplication(), SplashPage.class)).get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.app_logo_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.location_text).getVisibility());
    }
}

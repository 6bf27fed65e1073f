/*
 * Follows the app from its launcher activity and checks that exactly three screens start: the
 * channel splash, which must already be finishing; the game splash, which shows the first splash
 * drawable and finishes; and MainActivity last. StartApp.follow does the launching, idling each
 * activity for five seconds before taking the next intent it started.
 */
package com.veltevio.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltevio.sdk.quick.QuickSplashActivity;
import com.waterdrop.ryjqbt.flyfunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

    @Test
    public void launcherLeadsThroughSplashToMainActivity() throws Exception {
        List<Activity> chain = StartApp.follow();
        assertEquals(3, chain.size());
        assertTrue(chain.get(0) instanceof QuickSplashActivity && chain.get(0).isFinishing());
        SplashActivity splash = (SplashActivity) chain.get(1);
        // The content frame's first child is the splash layout, and that layout's first child must
        // be the ImageView whose drawable was created from the splash resource.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.game_splash_img_0,
                shadowOf(((ImageView) root.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertTrue(splash.isFinishing());
        assertTrue(chain.get(2) instanceof MainActivity);
    }
}

package com.xq.shoujisuo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CopyActivity and SettingActivity: screens with a layout and nothing else, which start and show it. */
@RunWith(RobolectricTestRunner.class)
public class LayoutOnlyScreensTest {

    @Test
    public void copyAndSettingScreensStartWithTheirLayouts() {
        for (Class<? extends Activity> screen : new Class[]{CopyActivity.class, SettingActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertFalse(activity.isFinishing());
            assertEquals(FrameLayout.class, content.getChildAt(0).getClass());
        }
    }
}

package com.cytevia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals("OOCL Lite", c.getString(com.cytevia.oocllite.R.string.app_name));
    }
}

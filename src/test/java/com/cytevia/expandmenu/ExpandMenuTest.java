/*
 * Robolectric test of ExpandMenu on a FrameLayout. After configuration and buildViews, expand adds
 * a container that holds the header and the list, and animates it to the start height; collapse
 * hides the list and removes the container once its animation ends. run advances the looper clock
 * and draws the parent so the view animations really step.
 */
package com.cytevia.expandmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandMenuTest {

    /** lets the view animations run: each frame draws the parent, which steps its children's animations */
    private static void run(View parent) {
        // 20 frames of 20 ms make 400 ms, well past the 100 ms duration set in the test; the final
        // idle runs callbacks posted when the animations end.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            parent.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expandAddsAndAnimatesContainerThenCollapseRemovesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        TextView header = new TextView(activity);
        ExpandMenu menu = new ExpandMenu(activity, parent, header,
                new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"one", "two"}));
        boolean[] expanded = {false};
        menu.setExpandListener(() -> expanded[0] = true);
        // This is the height the container must reach, checked after the expand animation.
        menu.setStartHeight(200);
        menu.setDuration(100);
        menu.buildViews();

        menu.expand();
        LinearLayout container = (LinearLayout) parent.getChildAt(0);
        assertEquals(header, container.getChildAt(0));
        ListView list = (ListView) container.getChildAt(1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        run(parent);
        assertTrue(expanded[0]);
        assertEquals(200, container.getLayoutParams().height);

        menu.collapse();
        // The list hides at once; the container is removed only when the collapse animation
        // finishes.
        assertEquals(View.INVISIBLE, list.getVisibility());
        run(parent);
        assertEquals(0, parent.getChildCount());
    }
}

/*
 * Drives the launch flow screen by screen. Each activity the main one starts is built, printed and
 * dismissed by its skip or agree button, and its result is fed back to the main activity. Finally
 * the test waits for the launch overlay to go before printing the main screen again.
 */
package com.cytevia.oocllite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host: `mvn -q test -Dtest=AppLauncher` (surefire's default patterns skip
 * this class in `mvn test`). Launches the manifest's MAIN/LAUNCHER activity under Robolectric and
 * prints each visible screen: at a first start the intro (skipped) and the agreement (accepted),
 * then the main screen once the launch flow has finished.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the user allows the storage permission that the launch flow asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = start(launch);
        print(main);
        Intent next;
        // The loop ends when the main activity has started no further screen.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            Activity screen = start(next);
            ShadowLooper.idleMainLooper();
            print(screen);
            // Uses skip_button when the screen has one, and otherwise agreement_agree_button.
            View button = screen.findViewById(R.id.skip_button) != null ? screen.findViewById(R.id.skip_button) : screen.findViewById(R.id.agreement_agree_button);
            System.out.println("> click " + ((TextView) button).getText());
            button.performClick();
            ShadowLooper.idleMainLooper();
            // Result code 0 is RESULT_CANCELED; any other code from a finished screen goes back to
            // the main activity through receiveResult, as its activity result, so its flow can
            // start the next screen.
            if (screen.isFinishing() && shadowOf(screen).getResultCode() != 0) {
                shadowOf(main).receiveResult(next, shadowOf(screen).getResultCode(), null);
            }
        }
        View launchLayout = main.findViewById(R.id.launch_layout);
        // Waits up to 600 rounds of 50 ms, 30 seconds, for launch_layout to stop being visible,
        // idling the main looper so the flow's posted work runs.
        for (int i = 0; i < 600 && launchLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        print(main);
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads whichever activity class the intent's component names, by name at run time.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up by resource name.
        if (view.getId() > 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // WebViews show the last URL loaded into them.
            line.append(" ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            // Children are indented two more spaces per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation, not served by a
 * registry), built on AppCompat: an activity that hands its fragment work to a
 * SupportActivityDelegate.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity implements ISupportActivity {
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return mDelegate;
    }
}

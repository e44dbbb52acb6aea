/*
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation, not served by a
 * registry), built on AppCompat: an activity that hands its fragment work to a
 * SupportActivityDelegate.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Unlike the library's SupportActivity, no onCreate override here calls mDelegate.onCreate, so
 * getFragmentAnimator gives null until a subclass calls it.
 */
public class SupportActivity extends AppCompatActivity implements ISupportActivity {
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    public FragmentAnimator getFragmentAnimator() {
        return getSupportDelegate().getFragmentAnimator();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return getSupportDelegate().onCreateFragmentAnimator();
    }

    /** The back press goes to the shown fragments first (see SupportActivityDelegate.onBackPressed). */
    @Override
    public void onBackPressed() {
        getSupportDelegate().onBackPressed();
    }

    @Override
    public void onBackPressedSupport() {
        getSupportDelegate().onBackPressedSupport();
    }
}

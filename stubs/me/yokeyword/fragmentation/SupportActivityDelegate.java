/*
 * Stand-in for Fragmentation's SupportActivityDelegate (me.yokeyword.fragmentation, not served by
 * a registry): does the work of a SupportActivity for the activity it is given, on the AndroidX
 * fragment manager. Fragments go in by their class name as tag; started and root fragments go on
 * the back stack, like the library's; no transition animations are played.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {
    private final FragmentActivity activity;
    private final ISupportActivity support;
    private FragmentAnimator fragmentAnimator;

    public SupportActivityDelegate(ISupportActivity support) {
        this.activity = (FragmentActivity) support;
        this.support = support;
    }

    public void onCreate(Bundle savedInstanceState) {
        fragmentAnimator = support.onCreateFragmentAnimator();
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    public FragmentAnimator getFragmentAnimator() {
        return fragmentAnimator;
    }

    /** @return true to keep the touch from the views; no transition runs here, so never. */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /** Offers the back press to the shown fragments, deepest first, then to the activity. */
    public void onBackPressed() {
        if (!dispatchBackPressed(activity.getSupportFragmentManager())) {
            support.onBackPressedSupport();
        }
    }

    static boolean dispatchBackPressed(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment && fragment.isResumed() && !fragment.isHidden()) {
                return dispatchBackPressed(fragment.getChildFragmentManager())
                        || ((ISupportFragment) fragment).onBackPressedSupport();
            }
        }
        return false;
    }

    /** Pops the top fragment, or closes the activity at the last one. */
    public void onBackPressedSupport() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            // The library closes with ActivityCompat.finishAfterTransition, while this plain
            // finish plays no shared-element return transition.
            activity.finish();
        }
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, tag).addToBackStack(tag).commit();
    }

    /** Adds all fragments to the container and shows the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment fragment = (Fragment) toFragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .show((Fragment) showFragment).hide((Fragment) hideFragment).commit();
    }

    /** Starts toFragment over the activity's content. */
    public void start(ISupportFragment toFragment) {
        // The library starts toFragment in the top fragment's container and hides that fragment.
        // Here it goes into android.R.id.content and nothing is hidden.
        loadRootFragment(android.R.id.content, toFragment);
    }
}

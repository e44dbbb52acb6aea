/*
 * Stand-in for Fragmentation's ISupportActivity (me.yokeyword.fragmentation, not served by a
 * registry): the activity side of the library, with only the members the app calls.
 */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();

    FragmentAnimator getFragmentAnimator();

    FragmentAnimator onCreateFragmentAnimator();

    /** Called when no fragment consumed the back press. */
    void onBackPressedSupport();
}

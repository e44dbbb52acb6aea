/*
 * Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation, not served by a
 * registry): the fragment side of the library, with only the members the app calls.
 */
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    /** @return true when the fragment consumed the back press */
    boolean onBackPressedSupport();

    FragmentAnimator onCreateFragmentAnimator();
}

/*
 * Stand-in for Fragmentation's FragmentAnimator (me.yokeyword.fragmentation.anim, not served by a
 * registry): the animations of a fragment transaction; this stand-in runs none.
 */
package me.yokeyword.fragmentation.anim;

/**
 * Unlike the library's class, this one holds no enter, exit, popEnter or popExit animation
 * resources.
 */
public class FragmentAnimator {
}

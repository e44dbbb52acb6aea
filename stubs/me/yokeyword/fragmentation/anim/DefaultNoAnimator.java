/*
 * Stand-in for Fragmentation's DefaultNoAnimator (me.yokeyword.fragmentation.anim, not served by a
 * registry): fragment transactions without animations.
 */
package me.yokeyword.fragmentation.anim;

public class DefaultNoAnimator extends FragmentAnimator {
}

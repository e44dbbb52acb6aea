/*
 * Stand-in for ScrollableLayout's OnFlingOverListener (ru.noties.scrollable, not served by any
 * registry): receives the rest of a fling once the header has fully scrolled away.
 */
package ru.noties.scrollable;

public interface OnFlingOverListener {
    void onFlingOver(int y, long duration);
}

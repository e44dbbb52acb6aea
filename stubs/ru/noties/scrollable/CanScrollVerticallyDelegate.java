/*
 * Stand-in for ScrollableLayout's CanScrollVerticallyDelegate (ru.noties.scrollable, not served by
 * any registry): tells the layout whether its scrolling content can still scroll.
 */
package ru.noties.scrollable;

public interface CanScrollVerticallyDelegate {
    boolean canScrollVertically(int direction);
}

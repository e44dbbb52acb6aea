/*
 * Stand-in for Fragmentation's ISupportActivity (me.yokeyword.fragmentation, not served by a
 * registry): the activity side of the library, with only the members the app calls.
 */
package me.yokeyword.fragmentation;

public interface ISupportActivity {
    SupportActivityDelegate getSupportDelegate();
}

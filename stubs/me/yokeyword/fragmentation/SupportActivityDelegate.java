/*
 * Stand-in for Fragmentation's SupportActivityDelegate (me.yokeyword.fragmentation, not served by
 * a registry): does the work of a SupportActivity for the activity it is given.
 */
package me.yokeyword.fragmentation;

import androidx.fragment.app.FragmentActivity;

public class SupportActivityDelegate {
    private final FragmentActivity activity;

    public SupportActivityDelegate(ISupportActivity support) {
        this.activity = (FragmentActivity) support;
    }
}

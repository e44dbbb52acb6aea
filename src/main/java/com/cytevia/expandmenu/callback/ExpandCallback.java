/*
 * Listener that ExpandMenu calls once an expand or collapse animation ends.
 */
package com.cytevia.expandmenu.callback;

public interface ExpandCallback {
    void onFinished();
}

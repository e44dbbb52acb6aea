/*
 * Declares a single action with no argument and no result, run through perform().
 */
package com.cytevia.oocllite.listener;

public interface ActionCallback {
    void perform();
}

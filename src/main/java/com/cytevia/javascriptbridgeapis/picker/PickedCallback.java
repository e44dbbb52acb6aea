/*
 * One-method listener handed the text of the chosen option.
 */
package com.cytevia.javascriptbridgeapis.picker;

/**
 * Receives the option the user picked in a PickerDialog.
 */
public interface PickedCallback {
    void onPicked(String selected);
}

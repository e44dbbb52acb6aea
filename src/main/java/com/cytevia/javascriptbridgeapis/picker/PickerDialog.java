/*
 * Shows a plain list dialog of string options through one shared, lazily created instance and
 * reports the tapped entry's text to the caller's callback.
 */
package com.cytevia.javascriptbridgeapis.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * Lets the user pick one of a page's options in a dialog.
 */
public class PickerDialog {
    private static PickerDialog instance;

    public static PickerDialog getInstance() {
        if (instance == null)
            instance = new PickerDialog();
        return instance;
    }

    public void show(Context context, final List<String> options, final PickedCallback callback) {
        new AlertDialog.Builder(context)
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into the array made from options, so it
                        // indexes the same list; tapping the second row passes options.get(1).
                        callback.onPicked(options.get(which));
                    }
                })
                .show();
    }
}

package com.cytevia.oocllite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.datatheorem.android.trustkit.d.c_2;

/**
 * Android calls onReceive on the main thread, so any work added here must stay short.
 */
public class PinningValidationReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pinning validation report sent by TrustKit; read but not processed further
        c_2 report = (c_2) intent.getSerializableExtra("Report");
    }
}

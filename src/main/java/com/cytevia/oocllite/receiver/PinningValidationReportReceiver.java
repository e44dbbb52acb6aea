package com.cytevia.oocllite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.datatheorem.android.trustkit.reporting.PinningFailureReport;

/**
 * Android calls onReceive on the main thread, so any work added here must stay short.
 */
public class PinningValidationReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pinning validation report sent by TrustKit; read but not processed further
        PinningFailureReport report = (PinningFailureReport) intent.getSerializableExtra("Report");
    }
}

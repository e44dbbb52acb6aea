package com.datatheorem.android.trustkit.reporting;

import java.io.Serializable;

/**
 * Stand-in for TrustKit's pinning failure report, the "Report" extra that
 * PinningValidationReportReceiver reads. The TrustKit stand-in checks no pins and never sends one.
 */
public class PinningFailureReport implements Serializable {
}

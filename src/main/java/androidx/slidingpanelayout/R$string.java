package androidx.slidingpanelayout;

public final class R$string {
  /**
   * Same value as the other packages' fields, so all name one resource.
   */
  public static final int status_bar_notification_info_overflow = 0x7f0e0051;
  private R$string() {
    // Prevent external code from constructing an instance of this class
  }
}

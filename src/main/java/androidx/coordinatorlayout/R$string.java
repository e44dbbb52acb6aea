package androidx.coordinatorlayout;

public final class R$string {
  /**
   * Compile-time constant, so callers inline it; changing it requires recompiling them.
   */
  public static final int status_bar_notification_info_overflow = 0x7f0e0051;
  private R$string() {
    // Prevent external code from constructing an instance of this class
  }
}

package androidx.transition;

public final class R$string {
  /**
   * Changing only this copy would make the packages' identical IDs disagree.
   */
  public static final int status_bar_notification_info_overflow = 0x7f0e0051;
  private R$string() {
    // Prevent external code from constructing an instance of this class
  }
}

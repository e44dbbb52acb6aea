package androidx.vectordrawable;

/**
 * Final with a private constructor, so never subclassed or instantiated externally.
 */
public final class R$string {
  public static final int status_bar_notification_info_overflow = 0x7f0e0051;
  private R$string() {
    // Prevent external code from constructing an instance of this class
  }
}

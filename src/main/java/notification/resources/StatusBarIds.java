package notification.resources;

/**
 * Holds one id. It is a blank final, so the static block must assign it.
 */
public final class StatusBarIds {
  public static final int status_bar_notification_info_overflow;

  static {
    status_bar_notification_info_overflow = 2131624022;
  }
}

/*
 * Names the status-bar overflow info resource as one int constant.
 */
package notification.resources;

/**
 * Holds one id.
 */
public final class StatusBarIds {
  public static final int status_bar_notification_info_overflow = 2131624022;
}

/*
 * Names notification layouts as int constants; each value equals the same-named constant in
 * NotificationViewIds.
 */
package notification.resources;

public final class NotificationLayoutIds {
  public static final int notification_action = 2131361984;
  public static final int notification_action_tombstone = 2131361985;
  public static final int notification_template_custom_big = 2131361992;
  public static final int notification_template_icon_group = 2131361993;
  public static final int notification_template_part_chronometer = 2131361997;
  public static final int notification_template_part_time = 2131361998;
}

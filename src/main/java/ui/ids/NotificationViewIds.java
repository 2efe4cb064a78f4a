/*
 * Names notification layouts, including media and big-media variants, as int constants. The six
 * names it shares with NotificationLayoutIds carry identical values, so editing one class without
 * the other makes the two disagree.
 */
package ui.ids;

public final class NotificationViewIds {
  public static final int notification_action = 2131361984;
  public static final int notification_action_tombstone = 2131361985;
  /**
   * The media entries fill the value gaps between the shared constants, so the whole class forms
   * one consecutive run.
   */
  public static final int notification_media_action = 2131361986;
  public static final int notification_media_cancel_action = 2131361987;
  public static final int notification_template_big_media = 2131361988;
  public static final int notification_template_big_media_custom = 2131361989;
  public static final int notification_template_big_media_narrow = 2131361990;
  public static final int notification_template_big_media_narrow_custom = 2131361991;
  public static final int notification_template_custom_big = 2131361992;
  public static final int notification_template_icon_group = 2131361993;
  public static final int notification_template_lines_media = 2131361994;
  public static final int notification_template_media = 2131361995;
  public static final int notification_template_media_custom = 2131361996;
  public static final int notification_template_part_chronometer = 2131361997;
  public static final int notification_template_part_time = 2131361998;
}

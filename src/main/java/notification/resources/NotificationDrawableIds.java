package notification.resources;

/**
 * Drawable ids for notification backgrounds. Some are set inline and some in the static block;
 * either way each is final and fixed once the class loads.
 */
public final class NotificationDrawableIds {
  public static final int notification_bg;
  public static final int notification_bg_low;

  public static final int notification_action_background = 2131165562;
  public static final int notification_bg_low_normal = 2131165565;
  public static final int notification_bg_low_pressed = 2131165566;
  public static final int notification_bg_normal = 2131165567;
  public static final int notification_bg_normal_pressed = 2131165568;
  public static final int notification_icon_background;

  public static final int notification_template_icon_bg;

  public static final int notification_template_icon_low_bg;

  public static final int notification_tile_bg = 2131165572;
  public static final int notify_panel_notification_icon_bg = 2131165573;

  static {
    // Each blank final above must be assigned exactly once here, or the class will not compile.
    notification_bg = 2131165563;
    notification_bg_low = 2131165564;
    notification_icon_background = 2131165569;
    notification_template_icon_bg = 2131165570;
    notification_template_icon_low_bg = 2131165571;
  }
}

/*
 * Names notification background drawables as int constants. Because they are static final
 * primitives, they are inlined into calling classes at compile time, so a changed value reaches
 * callers only when those callers are recompiled.
 */
package notification.resources;

/**
 * Drawable ids for notification backgrounds.
 */
public final class NotificationDrawableIds {
  public static final int notification_bg = 2131165563;
  public static final int notification_bg_low = 2131165564;

  /**
   * Values are distinct within this class.
   */
  public static final int notification_action_background = 2131165562;
  public static final int notification_bg_low_normal = 2131165565;
  public static final int notification_bg_low_pressed = 2131165566;
  public static final int notification_bg_normal = 2131165567;
  public static final int notification_bg_normal_pressed = 2131165568;
  public static final int notification_icon_background = 2131165569;

  public static final int notification_template_icon_bg = 2131165570;

  public static final int notification_template_icon_low_bg = 2131165571;

  public static final int notification_tile_bg = 2131165572;
  public static final int notify_panel_notification_icon_bg = 2131165573;
}

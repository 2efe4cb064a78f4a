/*
 * Names view ids for notification templates and view tags as int compile-time constants, which
 * callers inline when they are built. Every value here is distinct, so any two of them can be used
 * as cases in one switch statement without a duplicate-case error.
 */
package ui.ids;

/**
 * View ids.
 */
public final class ViewIds {
  public static final int action0 = 2131230726;
  public static final int action_container = 2131230734;
  public static final int action_divider = 2131230736;
  public static final int action_image = 2131230737;
  public static final int action_text = 2131230743;
  public static final int actions = 2131230744;
  public static final int async = 2131230759;
  public static final int blocking = 2131230766;
  public static final int cancel_action = 2131230776;
  public static final int chronometer = 2131230783;
  public static final int end_padder = 2131230806;
  public static final int forever = 2131230819;
  public static final int icon = 2131230826;
  public static final int icon_group = 2131230827;
  public static final int info = 2131230831;
  public static final int italic = 2131230833;
  /**
   * line1 and line3 have consecutive values, and no line2 is defined here.
   */
  public static final int line1 = 2131231437;
  public static final int line3 = 2131231438;
  public static final int media_actions = 2131231450;
  public static final int normal = 2131231461;
  public static final int notification_background = 2131231462;
  public static final int notification_main_column = 2131231463;
  public static final int notification_main_column_container = 2131231464;
  public static final int right_icon = 2131231481;
  public static final int right_side = 2131231482;
  public static final int status_bar_latest_event_content = 2131231520;
  public static final int tag_transition_group = 2131231524;
  public static final int tag_unhandled_key_event_manager = 2131231525;
  public static final int tag_unhandled_key_listeners = 2131231526;

  /**
   * Like the other fields, these must stay unique in this class for switch use to keep compiling.
   */
  public static final int text = 2131231527;
  public static final int text2 = 2131231528;
  public static final int time = 2131231533;
  public static final int title = 2131231535;
}

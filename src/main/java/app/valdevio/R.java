package app.valdevio;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131099758;
    private color() {}
  }

  public static final class drawable {
    public static int btn_widget_skip = 2131230849;
    public static int btn_widget_take = 2131230850;
    public static int ic_launcher_background = 2131230893;
    public static int ic_shortcut_add = 2131230903;
    public static int ic_shortcut_check = 2131230904;
    public static int ic_shortcut_clock = 2131230905;
    public static int ic_shortcut_skip = 2131230906;
    public static int splash = 2131230982;
    public static int widget_bg = 2131230986;
    private drawable() {}
  }

  public static final class id {
    public static int btn_skip = 2131296360;
    public static int btn_take = 2131296361;
    public static int widget_actions = 2131296782;
    public static int widget_container = 2131296783;
    public static int widget_icon = 2131296784;
    public static int widget_medication_name = 2131296785;
    public static int widget_relative_time = 2131296786;
    public static int widget_time = 2131296787;
    public static int widget_title = 2131296788;
    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131492893;
    public static int widget_next_dose = 2131492979;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_foreground = 2131623937;
    public static int ic_launcher_round = 2131623938;
    private mipmap() {}
  }

  public static final class raw {
    public static int alarm_chime = 2131755008;
    public static int alarm_digital = 2131755009;
    public static int alarm_gentle = 2131755010;
    public static int alarm_radar = 2131755011;
    private raw() {}
  }

  public static final class string {
    public static int app_name = 2131820572;
    public static int custom_url_scheme = 2131820609;
    public static int package_name = 2131820737;
    public static int title_activity_main = 2131820751;
    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131886091;
    public static int AppTheme_NoActionBar = 2131886093;
    public static int AppTheme_NoActionBarLaunch = 2131886094;
    private style() {}
  }

  public static final class xml {
    public static int config = 2132017153;
    public static int file_paths = 2132017154;
    public static int widget_next_dose_info = 2132017159;
    private xml() {}
  }
}

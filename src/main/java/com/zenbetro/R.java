package com.zenbetro;

public final class R {
  private R() {
  }
  public static final class drawable {
    public static int ic_launcher_background=0x7f070058;
    public static int ic_launcher_foreground=0x7f070059;
    public static int ic_notification=0x7f07005a;
    public static int ic_save_clip=0x7f07005b;
    public static int ic_stop=0x7f07005c;

    private drawable() {
    }
  }
  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;
    public static int ic_launcher_foreground=0x7f0c0001;
    public static int ic_launcher_round=0x7f0c0002;

    private mipmap() {
    }
  }
  public static final class string {
    public static int action_save_clip=0x7f0e0000;
    public static int action_stop=0x7f0e0001;
    public static int app_name=0x7f0e0005;
    public static int app_subtitle=0x7f0e0006;
    public static int app_tagline=0x7f0e0007;
    public static int monitor_channel_name=0x7f0e008d;
    public static int monitor_notification_text=0x7f0e008e;
    public static int monitor_notification_title=0x7f0e008f;
    public static int notification_channel_name=0x7f0e0092;
    public static int notification_text=0x7f0e0093;
    public static int notification_title=0x7f0e0094;
    public static int permission_audio=0x7f0e0095;
    public static int permission_notifications=0x7f0e0096;
    public static int permission_screen_record=0x7f0e0097;
    public static int tab_clips=0x7f0e00a2;
    public static int tab_goals=0x7f0e00a3;
    public static int tab_stats=0x7f0e00a4;
    public static int volume_shortcut_accessibility_description=0x7f0e00a8;
    public static int volume_shortcut_accessibility_label=0x7f0e00a9;

    private string() {
    }
  }
  public static final class style {
    public static int Theme_PlayGoals=0x7f0f002e;

    private style() {
    }
  }
  public static final class xml {
    public static int backup_rules=0x7f110000;
    public static int data_extraction_rules=0x7f110001;
    public static int file_paths=0x7f110002;
    public static int game_detector_accessibility_service=0x7f110003;
    public static int volume_shortcut_accessibility_service=0x7f110004;

    private xml() {
    }
  }
}

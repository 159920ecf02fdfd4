package com.zalsaria.mobile.direct;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099701;

    public static int colorPrimaryDark = 2131099702;

    public static int iconBackground = 2131099780;

    public static int splashscreen_background = 2131100452;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_avatars_avatar1 = 2131230840;

    public static int assets_avatars_avatar2 = 2131230841;

    public static int assets_avatars_avatar3 = 2131230842;

    public static int assets_avatars_avatar4 = 2131230843;

    public static int assets_avatars_avatar5 = 2131230844;

    public static int assets_avatars_avatar6 = 2131230845;

    public static int assets_avatars_avatar7 = 2131230846;

    public static int assets_avatars_avatar8 = 2131230847;

    public static int assets_avatars_default_avatar = 2131230848;

    public static int assets_brand_featherdark = 2131230849;

    public static int assets_brand_featherlight = 2131230850;

    public static int assets_brand_protrublack = 2131230851;

    public static int assets_brand_protruwhite = 2131230852;

    public static int ic_launcher_background = 2131230993;

    public static int node_modules_exporouter_assets_arrow_down = 2131231146;

    public static int node_modules_exporouter_assets_error = 2131231147;

    public static int node_modules_exporouter_assets_file = 2131231148;

    public static int node_modules_exporouter_assets_forward = 2131231149;

    public static int node_modules_exporouter_assets_pkg = 2131231150;

    public static int node_modules_exporouter_assets_sitemap = 2131231151;

    public static int node_modules_exporouter_assets_unmatched = 2131231152;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231153;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231154;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231155;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231156;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231157;

    public static int rn_edit_text_material = 2131231179;

    public static int splashscreen_logo = 2131231188;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427397;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755008;

    public static int ic_launcher_foreground = 2131755009;

    public static int ic_launcher_round = 2131755010;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131886081;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951647;

    public static int default_web_client_id = 2131951724;

    public static int expo_splash_screen_resize_mode = 2131951797;

    public static int expo_splash_screen_status_bar_translucent = 2131951798;

    public static int gcm_defaultSenderId = 2131951805;

    public static int google_api_key = 2131951806;

    public static int google_app_id = 2131951807;

    public static int google_crash_reporting_api_key = 2131951808;

    public static int google_storage_bucket = 2131951809;

    public static int project_id = 2131951944;

    public static int react_native_dev_server_ip = 2131951948;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132017165;

    public static int Theme_App_SplashScreen = 2132017725;
  }
}

package com.tapsdk.billboard;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int tds_common_anim_loading = 2130772018;

    public static final int tds_common_slide_sheet_land_slide_in = 2130772019;

    public static final int tds_common_slide_sheet_land_slide_out = 2130772020;

    public static final int tds_common_slide_sheet_port_slide_in = 2130772021;

    public static final int tds_common_slide_sheet_port_slide_out = 2130772022;

    private anim() {
    }
  }

  public static final class drawable {
    public static final int tds_billboard_default_title_bg = 2131099812;

    public static final int tds_billboard_error_container_bg = 2131099813;

    public static final int tds_billboard_ic_close = 2131099814;

    public static final int tds_billboard_ic_loading = 2131099815;

    public static final int tds_billboard_ic_refresh = 2131099816;

    public static final int tds_billboard_loading = 2131099817;

    public static final int tds_billboard_marquee_background = 2131099818;

    public static final int tds_common_alert_negative_gray_bg = 2131099819;

    public static final int tds_common_alert_positive_bg = 2131099820;

    public static final int tds_common_authorize_cancel = 2131099821;

    public static final int tds_common_bg_gray_radius_8dp = 2131099822;

    public static final int tds_common_bg_loading = 2131099823;

    public static final int tds_common_bg_toast = 2131099824;

    public static final int tds_common_bg_white_radius_8dp = 2131099825;

    public static final int tds_common_btn_close = 2131099826;

    public static final int tds_common_ic_avatar_default = 2131099827;

    public static final int tds_common_ic_preloading_avatar = 2131099828;

    public static final int tds_common_ic_refresh = 2131099829;

    public static final int tds_common_loading_toast = 2131099830;

    public static final int tds_common_permission_alert_bg = 2131099831;

    public static final int tds_common_permission_close = 2131099832;

    public static final int tds_common_permission_negative_bg = 2131099833;

    public static final int tds_common_permission_positive_bg = 2131099834;

    private drawable() {
    }
  }

  public static final class id {
    public static final int bt_permission_cancel = 2131165277;

    public static final int bt_permission_ok = 2131165278;

    public static final int close = 2131165289;

    public static final int closeButton = 2131165290;

    public static final int container = 2131165294;

    public static final int containerFrameLayout = 2131165295;

    public static final int fl_toast_loading = 2131165318;

    public static final int iv_error_tip = 2131165337;

    public static final int iv_permission_close = 2131165338;

    public static final int iv_toast_loading = 2131165340;

    public static final int ll_marquee_container = 2131165377;

    public static final int mtv_marquee = 2131165384;

    public static final int preLoadingLinearLayout = 2131165428;

    public static final int progress = 2131165430;

    public static final int refreshAreaLinearLayout = 2131165434;

    public static final int refreshMessageTextView = 2131165435;

    public static final int rl_error_container = 2131165462;

    public static final int rl_permission_top = 2131165463;

    public static final int root = 2131165464;

    public static final int sdk_fg_container = 2131165470;

    public static final int taptap_sdk_container = 2131165508;

    public static final int tds_common_tag_unhandled_key_event_manager = 2131165509;

    public static final int tds_common_tag_unhandled_key_listeners = 2131165510;

    public static final int trickView = 2131165523;

    public static final int tv_alert_button_container = 2131165543;

    public static final int tv_alert_negative = 2131165544;

    public static final int tv_alert_positive = 2131165545;

    public static final int tv_permission_content = 2131165558;

    public static final int tv_permission_title = 2131165560;

    public static final int tv_retry_load = 2131165562;

    public static final int tv_toast_message = 2131165567;

    public static final int web_container = 2131165579;

    public static final int webview = 2131165582;

    public static final int wv_third_close = 2131165585;

    public static final int wv_third_webview = 2131165586;

    private id() {
    }
  }

  public static final class layout {
    public static final int billboard_error_container = 2131296291;

    public static final int billboard_marquee_dialog = 2131296292;

    public static final int billboard_third_web = 2131296293;

    public static final int billboard_webview = 2131296294;

    public static final int tds_common_activity_oauth_entry = 2131296334;

    public static final int tds_common_permission_forward_setting = 2131296335;

    public static final int tds_common_view_alert = 2131296336;

    public static final int tds_common_view_preloading = 2131296337;

    public static final int tds_common_view_refresh_area = 2131296338;

    public static final int tds_common_view_toast = 2131296339;

    public static final int tds_common_view_toast_message = 2131296340;

    public static final int tds_common_webview_authorize = 2131296341;

    private layout() {
    }
  }

  public static final class string {
    public static final int billboard_loading = 2131492914;

    public static final int billboard_network_error_retry = 2131492915;

    private string() {
    }
  }

  public static final class style {
    public static final int tds_common_DialogTheme = 2131558774;

    public static final int tds_common_animation_slideSheetDialog_landscape = 2131558775;

    public static final int tds_common_animation_slideSheetDialog_portrait = 2131558776;

    public static final int tds_common_permission_dialog = 2131558777;

    private style() {
    }
  }
}

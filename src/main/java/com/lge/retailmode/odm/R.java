package com.lge.retailmode.odm;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class color {
        public static final int background_color = 2131165184;
        public static final int common_google_signin_btn_text_dark = 2131165198;
        public static final int common_google_signin_btn_text_dark_default = 2131165185;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165186;
        public static final int common_google_signin_btn_text_dark_focused = 2131165187;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165188;
        public static final int common_google_signin_btn_text_light = 2131165199;
        public static final int common_google_signin_btn_text_light_default = 2131165189;
        public static final int common_google_signin_btn_text_light_disabled = 2131165190;
        public static final int common_google_signin_btn_text_light_focused = 2131165191;
        public static final int common_google_signin_btn_text_light_pressed = 2131165192;
        public static final int primary = 2131165193;
        public static final int primary_dark = 2131165194;
        public static final int text_primary = 2131165195;
        public static final int text_secondary = 2131165196;
        public static final int warnong_text_color = 2131165197;
    }

    public static final class drawable {
        public static final int button_selector = 2130837504;
        public static final int common_full_open_on_phone = 2130837505;
        public static final int common_google_signin_btn_icon_dark = 2130837506;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837507;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837508;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837509;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837510;
        public static final int common_google_signin_btn_icon_light = 2130837511;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837512;
        public static final int common_google_signin_btn_icon_light_focused = 2130837513;
        public static final int common_google_signin_btn_icon_light_normal = 2130837514;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837515;
        public static final int common_google_signin_btn_text_dark = 2130837516;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837517;
        public static final int common_google_signin_btn_text_dark_focused = 2130837518;
        public static final int common_google_signin_btn_text_dark_normal = 2130837519;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837520;
        public static final int common_google_signin_btn_text_light = 2130837521;
        public static final int common_google_signin_btn_text_light_disabled = 2130837522;
        public static final int common_google_signin_btn_text_light_focused = 2130837523;
        public static final int common_google_signin_btn_text_light_normal = 2130837524;
        public static final int common_google_signin_btn_text_light_pressed = 2130837525;
        public static final int container_patched = 2130837526;
        public static final int icon = 2130837527;
    }

    public static final class id {
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int alternativeText = 2131361808;
        public static final int auto = 2131361798;
        public static final int btn_download = 2131361812;
        public static final int common_layout = 2131361802;
        public static final int dark = 2131361799;
        public static final int icon_only = 2131361795;
        public static final int light = 2131361800;
        public static final int none = 2131361794;
        public static final int password = 2131361811;
        public static final int spinner1 = 2131361806;
        public static final int spinner1container = 2131361805;
        public static final int spinner2 = 2131361810;
        public static final int spinner2container = 2131361809;
        public static final int standard = 2131361796;
        public static final int text1 = 2131361804;
        public static final int text2 = 2131361807;
        public static final int text_phone = 2131361803;
        public static final int warning = 2131361801;
        public static final int wide = 2131361797;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int spinner_item = 2130903041;
    }

    public static final class raw {
        public static final int gtm_analytics = 2131034112;
    }

    public static final class string {
        public static final int app_name = 2131099690;
        public static final int common_google_play_services_enable_button = 2131099648;
        public static final int common_google_play_services_enable_text = 2131099649;
        public static final int common_google_play_services_enable_title = 2131099650;
        public static final int common_google_play_services_install_button = 2131099651;
        public static final int common_google_play_services_install_text = 2131099652;
        public static final int common_google_play_services_install_title = 2131099653;
        public static final int common_google_play_services_notification_ticker = 2131099654;
        public static final int common_google_play_services_unknown_issue = 2131099655;
        public static final int common_google_play_services_unsupported_text = 2131099656;
        public static final int common_google_play_services_update_button = 2131099657;
        public static final int common_google_play_services_update_text = 2131099658;
        public static final int common_google_play_services_update_title = 2131099659;
        public static final int common_google_play_services_updating_text = 2131099660;
        public static final int common_google_play_services_wear_update_text = 2131099661;
        public static final int common_open_on_phone = 2131099662;
        public static final int common_signin_button_text = 2131099663;
        public static final int common_signin_button_text_long = 2131099664;
        public static final int default_web_client_id = 2131099691;
        public static final int dialog_content_message = 2131099665;
        public static final int dialog_content_title = 2131099666;
        public static final int dialog_download_cancel = 2131099667;
        public static final int dialog_download_message = 2131099668;
        public static final int dialog_download_title = 2131099669;
        public static final int dialog_installing_message = 2131099670;
        public static final int dialog_warning_title = 2131099671;
        public static final int doc_error_connect = 2131099672;
        public static final int doc_error_parse = 2131099673;
        public static final int download_error_connection = 2131099674;
        public static final int download_error_content_load = 2131099675;
        public static final int download_error_download_content = 2131099676;
        public static final int download_error_not_found_content = 2131099677;
        public static final int download_error_server_error = 2131099678;
        public static final int download_error_storage_dir = 2131099679;
        public static final int download_error_storage_file = 2131099680;
        public static final int download_error_wrong_password = 2131099681;
        public static final int filter_alternative_content = 2131099682;
        public static final int filter_content = 2131099683;
        public static final int filter_model = 2131099684;
        public static final int filter_password = 2131099685;
        public static final int firebase_database_url = 2131099692;
        public static final int gcm_defaultSenderId = 2131099693;
        public static final int google_api_key = 2131099694;
        public static final int google_app_id = 2131099695;
        public static final int google_crash_reporting_api_key = 2131099696;
        public static final int google_storage_bucket = 2131099697;
        public static final int model_not_supported_message = 2131099686;
        public static final int model_not_supported_title = 2131099687;
        public static final int warning2 = 2131099688;
        public static final int your_phone = 2131099689;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
    }

    public static final class xml {
        public static final int retail_tracker = 2130968576;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130771968, 2130771969, 2130771970};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130771971, 2130771972, 2130771973};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

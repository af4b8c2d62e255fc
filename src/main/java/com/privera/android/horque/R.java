package com.privera.android.horque;

public final class R {
    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;

        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;

        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;

    }

    public static final class color {
        public static int cutout_background_color = 2131099756;

        public static int ic_background = 2131099813;

    }

    public static final class drawable {
        public static int notification = 2131231347;

        public static int notification_large = 2131231356;

        public static int splash = 2131231365;

    }

    public static final class id {
        public static int generalinput = 2131362132;

    }

    public static final class layout {
        public static int textinput_layout = 2131558645;

    }

    public static final class mipmap {
        public static int ic_foreground = 2131755008;

        public static int ic_launcher = 2131755009;

    }

    public static final class string {
        public static int app_misconfigured = 2131951645;

        public static int app_name = 2131951646;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951687;

        public static int default_web_client_id = 2131951743;

        public static int eos_login_protocol_scheme = 2131951764;

        public static int facebook_app_id = 2131951828;

        public static int facebook_client_token = 2131951829;

        public static int firebase_database_url = 2131951837;

        public static int gamehelper_app_misconfigured = 2131951840;

        public static int gamehelper_license_failed = 2131951841;

        public static int gamehelper_sign_in_failed = 2131951842;

        public static int gamehelper_unknown_error = 2131951843;

        public static int gcm_defaultSenderId = 2131951844;

        public static int gms_id = 2131951846;

        public static int google_api_key = 2131951847;

        public static int google_app_id = 2131951848;

        public static int google_crash_reporting_api_key = 2131951849;

        public static int google_storage_bucket = 2131951850;

        public static int license_failed = 2131951861;

        public static int network_error = 2131952019;

        public static int project_id = 2131952044;

        public static int push_content_title = 2131952048;

        public static int sign_in_failed = 2131952106;

        public static int unknown_error = 2131952249;

    }

    public static final class style {
        public static int NewDialog = 2132017517;

        public static int ksTheme = 2132018467;

        public static int ksTranslucent = 2132018468;

        public static int ksTranslucentFullscreen = 2132018469;

        public static int ksTranslucentNoTitle = 2132018470;

    }

    public static final class xml {
        public static int locales_config = 2132148227;

        public static int my_backup_rules = 2132148228;

        public static int network_security_config = 2132148229;

    }
}

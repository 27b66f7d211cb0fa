package com.example.android_httpasync;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020041;
    }
    public static final class id {
        public static final int action_settings = 0x7f0801a4;
        public static final int btn_login = 0x7f08001d;
        public static final int checkbox = 0x7f08001e;
        public static final int editpass = 0x7f08001c;
        public static final int editusername = 0x7f08001a;
        public static final int password = 0x7f08001b;
        public static final int tv_result = 0x7f08001f;
        public static final int username = 0x7f080019;
    }
    public static final class layout {
        public static final int activity_login = 0x7f030002;
        public static final int activity_main = 0x7f030003;
    }
    public static final class menu {
        public static final int main = 0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f060002;
        public static final int app_name = 0x7f060000;
        public static final int hello_world = 0x7f060001;
        public static final int btn_sure = 0x7f060007;
        public static final int checkbox = 0x7f060008;
        public static final int edit_password = 0x7f060006;
        public static final int edit_username = 0x7f060005;
        public static final int password = 0x7f060004;
        public static final int tip_result = 0x7f060009;
        public static final int username = 0x7f060003;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;

        public static final int AppTheme = 0x7f070001;
    }
}

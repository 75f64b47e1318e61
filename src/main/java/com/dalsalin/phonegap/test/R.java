package com.dalsalin.phonegap.test;

/** 
 * 本类是由系统自动生成的。
 * 
 */  
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int screen=0x7f020001;
    }
    public static final class id {
        public static final int custom_progress_icon=0x7f070001;
        public static final int custom_progressbar=0x7f070004;
        public static final int tv_custom_progress_status=0x7f070003;
        public static final int tv_custom_progress_title=0x7f070002;
        public static final int update_progress=0x7f070000;
    }
    public static final class layout {
        public static final int softupdate_progress=0x7f030000;
        public static final int view_custom_progress=0x7f030001;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int soft_update_cancel=0x7f050009;
        public static final int soft_update_info=0x7f050005;
        public static final int soft_update_later=0x7f050007;
        public static final int soft_update_no=0x7f050003;
        public static final int soft_update_title=0x7f050004;
        public static final int soft_update_updatebtn=0x7f050006;
        public static final int soft_updating=0x7f050008;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int NotificationContent=0x7f060002;
        public static final int NotificationTitle=0x7f060003;
        public static final int btn_custom_style=0x7f060004;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}

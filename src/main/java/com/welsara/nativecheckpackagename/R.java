package com.welsara.nativecheckpackagename;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=2131034112;

        public static final int AppTheme=2131034113;
    }
    public static final class string {
        public static final int app_name=2130968576;

        public static final int btn_update;

        public static final int msg_required_udpate;

        public static final int title_required_update;

        static {
        	title_required_update = 2130968577;
        	msg_required_udpate = 2130968578;
        	btn_update = 2130968579;
        }
    }
}

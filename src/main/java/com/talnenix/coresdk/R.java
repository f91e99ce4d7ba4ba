package com.talnenix.coresdk;

public final class R {
    public static final class drawable {
        public static final int talnenix_splash = 2130837595;
        public static final int talnenix_splash_china = 2130837596;
    }

    public static final class id {
        public static final int fl_splash = 2131361929;
        public static final int iv_splash = 2131361930;
        public static final int none = 2131361842;
    }

    public static final class layout {
        public static final int activity_splash = 2130968610;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class xml {
        public static final int file_paths_jp = 2131034112;
        public static final int provider_paths = 2131034113;
    }
}

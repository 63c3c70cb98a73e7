package com.calbetro.android.flexytower;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
    }
    public static final class id {
        public static final int player=0x7f070001;
        public static final int wrapper=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int video=0x7f030001;
    }
    public static final class raw {
        public static final int tutorialnormal=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int credits=0x7f050001;
        public static final int mh_earth=0x7f050007;
        public static final int mh_jupiter=0x7f050008;
        public static final int mh_moon=0x7f050006;
        public static final int mm_credits=0x7f050005;
        public static final int mm_high=0x7f050002;
        public static final int mm_time=0x7f050003;
        public static final int mm_tutorial=0x7f050004;
        public static final int mt_earth=0x7f05000a;
        public static final int mt_jupiter=0x7f05000b;
        public static final int mt_moon=0x7f050009;
        public static final int sh_record=0x7f05000c;
        public static final int sh_share=0x7f05000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}

package net.londatiga.android.twitter;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080032;
        public static final int activity_vertical_margin=0x7f080033;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200ca;
        public static final int twitter_icon=0x7f0200f6;
    }
    public static final class id {
        public static final int action_settings=0x7f05013a;
    }
    public static final class layout {
        public static final int activity_main=0x7f030019;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0a002a;
        public static final int app_name=0x7f0a0029;
        public static final int hello_world=0x7f0a002b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b008e;
        public static final int AppTheme=0x7f0b008f;
    }
}

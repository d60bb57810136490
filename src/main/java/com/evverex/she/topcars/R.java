package com.evverex.she.topcars;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int icon_background=0x7f020001;
        public static final int icon_push=0x7f020002;
        public static final int splash=0x7f020003;
        public static final int wallpaper0=0x7f020004;
        public static final int wallpaper1=0x7f020005;
        public static final int wallpaper2=0x7f020006;
        public static final int wallpaper3=0x7f020007;
        public static final int wallpaper4=0x7f020008;
        public static final int wallpaper5=0x7f020009;
        public static final int wallpaper6=0x7f02000a;
        public static final int wallpaper7=0x7f02000b;
        public static final int wallpaper8=0x7f02000c;
        public static final int wallpaper9=0x7f02000d;
    }
    public static final class id {
        public static final int custom_notification=0x7f070000;
        public static final int notification_image=0x7f070001;
        public static final int notification_title=0x7f070002;
        public static final int notification_text=0x7f070003;
    }
    public static final class layout {
        public static final int notification=0x7f030000;
    }
    public static final class raw {
        public static final int a001=0x7f040000;
        public static final int a002=0x7f040001;
        public static final int a003=0x7f040002;
        public static final int a004=0x7f040003;
        public static final int a005=0x7f040004;
        public static final int a006=0x7f040005;
        public static final int a007=0x7f040006;
        public static final int a008=0x7f040007;
        public static final int a009=0x7f040008;
        public static final int a010=0x7f040009;
        public static final int a011=0x7f04000a;
        public static final int settings=0x7f04000b;
        public static final int startup=0x7f04000c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int checkYourSDCard=0x7f050001;
        public static final int pause=0x7f050002;
        public static final int saveImage=0x7f050003;
        public static final int sendByEmail=0x7f050004;
        public static final int setImageWallpaper=0x7f050005;
        public static final int blacklistImage=0x7f050006;
        public static final int playNextImage=0x7f050007;
        public static final int clearCache=0x7f050008;
        public static final int imageSavedIn=0x7f050009;
        public static final int sendEmail=0x7f05000a;
        public static final int blackListed=0x7f05000b;
        public static final int playing=0x7f05000c;
        public static final int cacheEmptied=0x7f05000d;
        public static final int wallPaperSetted=0x7f05000e;
    }
    public static final class style {
        public static final int NotificationText=0x7f060000;
        public static final int NotificationTitle=0x7f060001;
    }
}

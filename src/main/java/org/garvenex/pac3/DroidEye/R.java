package org.garvenex.pac3.DroidEye;

public final class R {
    public static final class array {
        public static final int IntervalActualitzacio=0x7f060000;
        public static final int IntervalActualitzacioValors=0x7f060001;
        public static final int IntervalTipusAnalisis=0x7f060004;
        public static final int IntervalTipusAnalisisValors=0x7f060005;
        public static final int IntervalTipusProcessat=0x7f060002;
        public static final int IntervalTipusProcessatValors=0x7f060003;
    }
    public static final class attr {
        public static final int camera_id=0x7f010001;
        public static final int show_fps=0x7f010000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int any=0x7f050000;
        public static final int back=0x7f050001;
        public static final int droideye_activity_surface_view=0x7f050003;
        public static final int front=0x7f050002;
        public static final int settings_text_view=0x7f050004;
    }
    public static final class layout {
        public static final int droideye_surface_view=0x7f030000;
        public static final int show_settings_layout=0x7f030001;
    }
    public static final class string {
        public static final int Calibrate=0x7f07000a;
        public static final int CountCoins=0x7f07000b;
        public static final int RecognizeCoins=0x7f07000d;
        public static final int Settings=0x7f070009;
        public static final int Tutorial=0x7f07000e;
        public static final int Tutorial2=0x7f07000f;
        public static final int Update=0x7f07000c;
        public static final int app_name=0x7f070000;
        public static final int debug_disabled=0x7f070003;
        public static final int debug_enabled=0x7f070002;
        public static final int resultats1=0x7f070004;
        public static final int resultats_p2_1=0x7f070005;
        public static final int resultats_p2_2=0x7f070006;
        public static final int resultats_p2_3=0x7f070007;
        public static final int resultats_p2_4=0x7f070008;
        public static final int welcome=0x7f070001;
    }
    public static final class xml {
        public static final int coins=0x7f040000;
        public static final int preferences=0x7f040001;
    }
    public static final class styleable {
        public static final int[] CameraBridgeViewBase = {0x7f010000, 0x7f010001};
        public static final int CameraBridgeViewBase_camera_id = 1;
        public static final int CameraBridgeViewBase_show_fps = 0;
     }
}

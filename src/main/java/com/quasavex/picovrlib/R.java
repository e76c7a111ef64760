package com.quasavex.picovrlib;

/**
 * Resource ids for picovrlib.
 */
public final class R {
    // Not instantiable
    private R() {
    }

    // res/values.
    public static final class string {
        public static final int dialog_button1_zh_CN = 2131623978;
        public static final int dialog_button2_zh_CN = 2131623979;
        public static final int dialog_content_gobcak_zh_CN = 2131623980;
        public static final int dialog_content_lost_zh_CN = 2131623981;
        public static final int dialog_content_toofar_zh_CN = 2131623982;
        public static final int dialog_title_zh_CN = 2131623983;

        private string() {
        }
    }
}

package com.tencent.estvbc;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int box_track_elementId = 2131230802;
        public static final int box_track_param = 2131230803;
        public static final int container = 2131230835;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_load = 2131427359;

        private layout() {
        }
    }

    public static final class style {
        public static final int dialog_activity = 2131624339;
        public static final int troop_Transparent = 2131624345;
        public static final int troop_normal = 2131624346;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131755014;

        private xml() {
        }
    }
}

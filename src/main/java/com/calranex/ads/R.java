package com.calranex.ads;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int remote_config_defaults = 2131755009;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int SmileyRatingView_default_rating = 0;
        public static final int SmileyRatingView_eyes_color = 1;
        public static final int SmileyRatingView_face_color = 2;
        public static final int SmileyRatingView_mouth_color = 3;
        public static final int SmileyRatingView_tongue_color = 4;
        public static final int[] SmileyRatingView = new int[]{
                2130837638,
                2130837656,
                2130837657,
                2130837722,
                2130837828
        };

        private styleable() {
        }
    }

    public static final class style {
        public static final int RatingStar = 2131624118;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558439;
        public static final int facebook_app_id = 2131558514;

        private string() {
        }
    }

    public static final class layout {
        public static final int sirad_share = 2131296326;

        private layout() {
        }
    }

    public static final class id {
        public static final int des = 2131165274;
        public static final int icon = 2131165313;
        public static final int share_wrap = 2131165378;
        public static final int title = 2131165407;

        private id() {
        }
    }

    public static final class drawable {
        public static final int icon_close = 2131099810;
        public static final int icon_star_grey = 2131099811;
        public static final int icon_star_red = 2131099812;
        public static final int ratingbar_star = 2131099825;
        public static final int rounded_bg = 2131099826;
        public static final int sirad_rate_btn_bg = 2131099827;
        public static final int sirad_rate_btn_txt = 2131099828;
        public static final int v2_facebook_card_badge = 2131099831;
        public static final int v2_toolbox_card_btn_bg = 2131099832;
        public static final int v2_toolbox_scroll_card_btn_bg = 2131099833;

        private drawable() {
        }
    }

    public static final class color {
        public static final int eyesColor = 2130968663;
        public static final int faceColor = 2130968664;
        public static final int faceDisable = 2130968665;
        public static final int mouthColor = 2130968682;
        public static final int tongueColor = 2130968706;

        private color() {
        }
    }

    public static final class attr {
        public static final int default_rating = 2130837638;
        public static final int eyes_color = 2130837656;
        public static final int face_color = 2130837657;
        public static final int mouth_color = 2130837722;
        public static final int tongue_color = 2130837828;

        private attr() {
        }
    }
}

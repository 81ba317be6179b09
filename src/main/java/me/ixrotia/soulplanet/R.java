package me.ixrotia.soulplanet;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int autoScrollMode = 2130968647;
        public static final int darkColor = 2130968891;
        public static final int lightColor = 2130969194;
        public static final int manualScroll = 2130969222;
        public static final int radiusPercent = 2130969394;
        public static final int scrollSpeed = 2130969422;
        public static final int startAngleX = 2130969548;
        public static final int startAngleY = 2130969549;

        private attr() {
        }
    }

    public static final class id {
        public static final int decelerate = 2131362029;
        public static final int disable = 2131362046;
        public static final int uniform = 2131363142;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886317;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] SoulPlanetsView = {
                R.attr.autoScrollMode,
                R.attr.darkColor,
                R.attr.lightColor,
                R.attr.manualScroll,
                R.attr.radiusPercent,
                R.attr.scrollSpeed,
                R.attr.startAngleX,
                R.attr.startAngleY};
        public static final int SoulPlanetsView_autoScrollMode = 0;
        public static final int SoulPlanetsView_darkColor = 1;
        public static final int SoulPlanetsView_lightColor = 2;
        public static final int SoulPlanetsView_manualScroll = 3;
        public static final int SoulPlanetsView_radiusPercent = 4;
        public static final int SoulPlanetsView_scrollSpeed = 5;
        public static final int SoulPlanetsView_startAngleX = 6;
        public static final int SoulPlanetsView_startAngleY = 7;

        private styleable() {
        }
    }
}

package com.mindorks.placeholderview.$;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int ItemContentView = 2131492949;
        public static final int ItemHeadingView = 2131492947;

        private layout() {
        }
    }

    public static final class id {
        public static final int headingTxt = 2131296566;
        public static final int mRecyclerView = 2131296593;
        public static final int toggleIcon = 2131296870;
        public static final int toggleView = 2131296871;

        private id() {
        }
    }
}

package com.lorreno.lcsdk;

public final class R {

    public static final class string {
        public static final int lcsdk_name = 2131298864;
    }

    public static final class attr {
        public static final int is_use_surfaceview = 2130772467;
    }

    public static final class styleable {
        public static final int[] PlayWindow = {attr.is_use_surfaceview};
        public static final int PlayWindow_is_use_surfaceview = 0;
    }
}

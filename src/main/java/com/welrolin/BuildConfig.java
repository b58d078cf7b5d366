package com.welrolin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.fennetro.cromag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

package com.pelralia.sanxing.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.evbevex.user;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

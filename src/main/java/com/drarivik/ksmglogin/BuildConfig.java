package com.drarivik.ksmglogin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.melrolia.fqc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.rentaren.beergame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

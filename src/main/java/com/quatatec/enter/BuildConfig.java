package com.quatatec.enter;

public final class BuildConfig {
    /**
     * Version of the user database; SqliteHelper reruns its script when it rises.
     */
    public static final int DB_VERSION = 1;
}

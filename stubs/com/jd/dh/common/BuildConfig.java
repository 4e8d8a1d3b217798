/* Stand-in for the host's common module BuildConfig (a release build). */
package com.jd.dh.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

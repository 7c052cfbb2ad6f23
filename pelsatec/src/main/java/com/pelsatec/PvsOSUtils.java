/*
 * Tells whether the running operating system is Unix-like, using Commons Lang.
 */
package com.pelsatec;

import org.apache.commons.lang3.SystemUtils;

public final class PvsOSUtils {
    private PvsOSUtils() {
    }

    public static boolean isUnix() {
        return SystemUtils.IS_OS_UNIX;
    }
}

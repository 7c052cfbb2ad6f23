/*
 * Holds the build's version string as one public constant.
 */
package com.pelsatec;

public class BuildInfo {
    public static final String VERSION = "7.37.94487";
}

/*
 * Holds the build-wide debug switch that other classes read.
 */
package com.leaf.filemaster.base;

public class AppEnv {
    public final static boolean DEBUG = false;
}

/*
 * Plain holder for an app's display name, package name and memory size.
 */
package com.leaf.filemaster.booster.bean;

public class AppBean {
    public String name;

    public String packageName;

    public int   memorySize;
}

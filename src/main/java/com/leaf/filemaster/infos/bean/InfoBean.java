/*
 * One list row, a label and its value, shown by InfosFragment.
 */
package com.leaf.filemaster.infos.bean;

public class InfoBean {
    public String key;
    public String value;
}

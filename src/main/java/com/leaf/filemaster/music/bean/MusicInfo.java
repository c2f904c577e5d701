package com.leaf.filemaster.music.bean;

/**
 * 文件名字：MusicInfo.java
 */

public class MusicInfo {
    /**
     * 文件选中状态
     */
    public boolean isSelected = false;
    /**
     * 音频的album id
     */
    public long album_id = 0L;
    /**
     * 音频的路径
     */
    public String path = null;
    /**
     * 音频的大小
     */
    public long size = 0L;
    /**
     * 音频的名称
     */
    public String name = null;
    /**
     * 音频的更新时间
     */
    public long modify_time = 0L;
    /**
     * 音频的持续时间
     */
    public long duration = 0L;
    /**
     * 音频的演唱者
     */
    public String artist = null;
    /**
     * 音频的专辑url
     */
    public String album_url = null;
}

/*
 * Holds one image folder's count, thumbnail path, name, id and size, and orders folders so that
 * unnamed ones come last and "camera" or "DCIM" ones come first.
 */
package com.leaf.filemaster.image.bean;

import android.text.TextUtils;

public class ImageBucketItem implements Comparable<ImageBucketItem> {
    public int count;//图片数量
    public String thumbnailsFilePath;//缩略图的路径
    public String name;
    public int id;
    public long bucketSize;

    @Override
    public int compareTo(ImageBucketItem another) {

        int result = -1;

        // An empty or null name returns 1 before anything else, so unnamed buckets always sort
        // after; two unnamed buckets are equal.
        if (TextUtils.isEmpty(name)) {
            return another != null && TextUtils.isEmpty(another.name) ? 0 : 1;
        }

        // A named bucket sorts before a null or empty one, so the named side returns -1.
        if (another == null || TextUtils.isEmpty(another.name)) {
            return result;
        }

        // Camera and DCIM, matched ignoring case, beat every other name: "dcim" against "Camera"
        // gives 0, and "Pictures" against "Camera" gives 1.
        if (name.equalsIgnoreCase("camera") || name.equalsIgnoreCase("DCIM")) {
            return another.name.equalsIgnoreCase("camera") || another.name.equalsIgnoreCase("DCIM") ? 0 : -1;
        } else if (another.name.equalsIgnoreCase("camera") || another.name.equalsIgnoreCase("DCIM")) {
            return 1;
        }

        if (name.equalsIgnoreCase("camera") || name.equalsIgnoreCase("DCIM")) {
            if (another.name.matches("\\d*")) {
                return -1;
            }
        }else if (another.name.equalsIgnoreCase("camera") || another.name.equalsIgnoreCase("DCIM")) {
            if (name.matches("\\d*")) {
                return -1;
            }
        }

        // Otherwise the order is plain case-insensitive, so "apps" comes before "Music".
        result = name.compareToIgnoreCase(another.name);

        return result;
    }
}

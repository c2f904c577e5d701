/*
 * Receives percent progress, from 0 to 99, during fingerprinting.
 */
package com.leaf.filemaster.duplimage.helper;

public interface FingePrintListener {
    void publishProgress(int progress);
}

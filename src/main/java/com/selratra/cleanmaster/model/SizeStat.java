/*
 * Plain holder for a total and a free byte count.
 */
package com.selratra.cleanmaster.model;

public class SizeStat {
    public long totalBytes;
    public long freeBytes;
}

/*
 * Records one block of a larger byte range: its start offset, its length, and how many of its
 * bytes are done, held in an AtomicLong so the count can be updated from several threads.
 */
package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicLong;

public final class BlockInfo {

    public final long startOffset;
    public final long contentLength;
    public final AtomicLong currentOffset;

    @Override
    public final String toString() {
        // Completed is true once currentOffset reaches contentLength, so progress counts from the
        // block start; e.g. a 100-byte block at offset 500 is complete at 100, not 600.
        return "BlockInfo{" +
                "startOffset=" + startOffset +
                ", contentLength=" + contentLength +
                ", currentOffset=" + currentOffset.get() +
                ", completed=" + (currentOffset.get() >= contentLength) +
                '}';
    }

    public BlockInfo(long startOffset, long contentLength) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
        this.currentOffset = new AtomicLong(0L);
    }

    /**
     * Lets a block start partway through, with progress already set.
     */
    public BlockInfo(long startOffset, long contentLength, long currentOffset) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
        this.currentOffset = new AtomicLong(currentOffset);
    }
}

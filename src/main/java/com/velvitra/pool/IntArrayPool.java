/*
 * Pools int arrays with the same flow as the byte pool. obtain scans bySize from the smallest
 * array and takes the first one long enough out of both lists; otherwise it allocates an exact new
 * array that is not counted until it is recycled. recycle inserts the array into both lists, adds
 * its length to totalSize and then evicts.
 */
package com.velvitra.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps released int arrays for reuse. totalSize and maxSize count int elements, because size()
 * is the array length. bySize stays sorted ascending, and recencyList evicts the oldest first.
 */
public class IntArrayPool {

    protected static final Comparator<PoolableIntArray> SIZE_COMPARATOR =
            new Comparator<PoolableIntArray>() {
                @Override
                public int compare(PoolableIntArray lhs, PoolableIntArray rhs) {
                    return compareSizes(lhs, rhs);
                }

                public int compareSizes(PoolableIntArray lhs, PoolableIntArray rhs) {
                    return lhs.size() - rhs.size();
                }
            };

    private List<PoolableIntArray> recencyList = new LinkedList<PoolableIntArray>();
    private List<PoolableIntArray> bySize = new ArrayList<PoolableIntArray>(64);
    private int totalSize = 0;
    private final int maxSize;

    public IntArrayPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Example: with pooled lengths 100, 300 and 500, obtain(250) returns the 300 array, so callers
     * get at least, not exactly, the size they asked for.
     */
    public synchronized PoolableIntArray obtain(int size) {
        PoolableIntArray intAry = null;
        for (int i = 0; i < bySize.size(); i++) {
            intAry = bySize.get(i);
            if (intAry.size() >= size) {
                totalSize -= intAry.size();
                bySize.remove(i);
                recencyList.remove(intAry);
                return intAry;
            }
        }

        intAry = new PooledIntArray(this, new int[size]);
        return intAry;
    }

    public synchronized void recycle(PoolableIntArray intAry) {
        // Null arrays and arrays longer than maxSize elements are not pooled.
        if (null == intAry) {
        } else if (intAry.size() > maxSize) {
        } else {
            recencyList.add(intAry);
            // A negative result encodes the insertion point as -(point) - 1; an exact hit inserts
            // next to the equal-sized entry.
            int i = Collections.binarySearch(bySize, intAry, SIZE_COMPARATOR);
            if (i < 0) {
                i = -i - 1;
            }
            bySize.add(i, intAry);

            totalSize += intAry.size();
            evict();
        }
    }

    /**
     * Example: with maxSize 1000 and pooled arrays of 600 (oldest) and 300, recycling 200 makes
     * 1100; the 600 array is evicted, which leaves 500.
     */
    private synchronized void evict() {
        while (totalSize > maxSize) {
            PoolableIntArray poolableIntAry = recencyList.remove(0);

            bySize.remove(poolableIntAry);
            totalSize -= poolableIntAry.size();
        }
    }
}

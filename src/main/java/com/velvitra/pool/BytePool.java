/*
 * Pools byte arrays for reuse within a total byte budget. obtain hands out the smallest pooled
 * array that is at least as long as requested and removes it from both lists; if none fits, it
 * allocates a new array of exactly that length. recycle puts an array into both lists and then
 * evicts the least recently recycled arrays until the total fits. All three methods synchronize on
 * the pool.
 */
package com.velvitra.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BytePool {

    /**
     * Orders by length, ascending; subtraction cannot overflow because lengths are never negative.
     */
    protected static final Comparator<PoolableByteArray> SIZE_COMPARATOR =
            new Comparator<PoolableByteArray>() {
                @Override
                public int compare(PoolableByteArray lhs, PoolableByteArray rhs) {
                    return compareSizes(lhs, rhs);
                }

                public int compareSizes(PoolableByteArray lhs, PoolableByteArray rhs) {
                    return lhs.size() - rhs.size();
                }
            };

    /**
     * Recycle order with the oldest first, so evict removes from the head; bySize holds the same
     * arrays sorted by length.
     */
    private List<PoolableByteArray> recencyList = new LinkedList<PoolableByteArray>();
    private List<PoolableByteArray> bySize = new ArrayList<PoolableByteArray>(64);
    /**
     * Counts only arrays currently in the pool; arrays handed out by obtain are not included.
     */
    private int totalBytes = 0;
    private final int maxBytes;

    public BytePool(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public synchronized PoolableByteArray obtain(int size) {
        PoolableByteArray bytes = null;
        for (int i = 0; i < bySize.size(); i++) {
            bytes = bySize.get(i);
            if (bytes.size() >= size) {
                totalBytes -= bytes.size();
                bySize.remove(i);
                recencyList.remove(bytes);
                return bytes;
            }
        }

        bytes = new PooledByteArray(this, new byte[size]);
        return bytes;
    }

    public synchronized void recycle(PoolableByteArray bytes) {
        // Null and arrays longer than maxBytes are dropped rather than pooled.
        if (null == bytes) {
        } else if (bytes.size() > maxBytes) {
        } else {
            recencyList.add(bytes);

            // On a miss, binarySearch returns -(insertion point) - 1, so -3 becomes index 2 and
            // the list stays sorted.
            int i = Collections.binarySearch(bySize, bytes, SIZE_COMPARATOR);
            if (i < 0) {
                i = -i - 1;
            }
            bySize.add(i, bytes);

            totalBytes += bytes.size();
            evict();
        }
    }

    private synchronized void evict() {
        while (totalBytes > maxBytes) {
            // The loop always finds an entry, because totalBytes is the sum over exactly the
            // arrays in recencyList.
            PoolableByteArray poolableByteArray = recencyList.remove(0);
            bySize.remove(poolableByteArray);
            totalBytes -= poolableByteArray.size();
        }
    }
}

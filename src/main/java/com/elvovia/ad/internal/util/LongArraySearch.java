/*
 * Binary search over an ascending long array for the last entry not greater than a value.
 */
package com.elvovia.ad.internal.util;

public final class LongArraySearch {
    /**
     * Returns -1 for an empty array or a value below the first entry. For example, with {0, 100,
     * 250} and progress 120, the first m is 1 and 100 <= 120 < 250 returns 1.
     */
    public static int findIndex(long[] index, long progress) {
        int sectors = index.length;
        if(sectors == 0) {
            return -1;
        }
        if(progress < index[0]) {
            return -1;
        }
        if(progress >= index[index.length - 1]) {
            return index.length - 1;
        }
        int l = 0; // inclusive
        int r = sectors; // exclusive
        int m = l + (r-l)/2;
        // index[m] が progress 以下となる最後の m を2分探索で求める
        while(true) {
            // m >= l, m < r
            // 収束条件： index[m] <= progress < index[m+1]
            if(index[m] <= progress && progress < index[m+1]) {
                return m;
            } else if(progress < index[m]) {
                r = m;
            } else {
                l = m;
            }
            m = l + (r - l)/2;
        }
    }
}

// Replacement for the corelibrary's Pair (not served by any registry): a pooled pair; recycle()
// returns it to the pool.
package pers.cxd.corelibrary.util;

import java.util.ArrayDeque;
import java.util.Deque;

public class Pair<F, S> {
    private static final int MAX_POOL_SIZE = 10;
    private static final Deque<Pair<?, ?>> sPool = new ArrayDeque<>();

    private F mFirst;
    private S mSecond;

    private Pair() {
    }

    @SuppressWarnings("unchecked")
    public static <F, S> Pair<F, S> obtain(F first, S second) {
        Pair<F, S> pair;
        synchronized (sPool) {
            pair = (Pair<F, S>) sPool.poll();
        }
        if (pair == null) {
            pair = new Pair<>();
        }
        pair.mFirst = first;
        pair.mSecond = second;
        return pair;
    }

    public F first() {
        return mFirst;
    }

    public S second() {
        return mSecond;
    }

    public void recycle() {
        mFirst = null;
        mSecond = null;
        synchronized (sPool) {
            if (sPool.size() < MAX_POOL_SIZE) {
                sPool.push(this);
            }
        }
    }
}

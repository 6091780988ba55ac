package com.wallet.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-account locks. Locks are always taken in ascending account-id order, so two callers
 * locking overlapping sets cannot deadlock each other.
 */
public final class LockManager {

    /**
     * Entries are created on first use, and this class never removes them.
     */
    private final ConcurrentHashMap<Long, ReentrantLock> locks = new ConcurrentHashMap<>();

    /** Holds the locks taken by one {@link #acquireOrdered} call until closed. */
    public static final class Handle implements AutoCloseable {
        private final List<ReentrantLock> held;

        private Handle(List<ReentrantLock> held) {
            this.held = held;
        }

        @Override
        public void close() {
            // Released in the reverse of the order taken.
            for (int i = held.size() - 1; i >= 0; i--) {
                held.get(i).unlock();
            }
        }
    }

    /**
     * Lock every given account, in ascending id order with duplicates dropped. The locks are
     * reentrant, so listeners running under a held lock may lock the same accounts again.
     */
    public Handle acquireOrdered(long... accountIds) {
        // Sorting fixes the global order; distinct turns 5, 3, 5 into 3, 5, so close unlocks each
        // lock exactly as often as it was taken.
        long[] ids = Arrays.stream(accountIds).sorted().distinct().toArray();
        List<ReentrantLock> held = new ArrayList<>(ids.length);
        for (long id : ids) {
            ReentrantLock lock = locks.computeIfAbsent(id, k -> new ReentrantLock());
            lock.lock();
            held.add(lock);
        }
        return new Handle(held);
    }
}

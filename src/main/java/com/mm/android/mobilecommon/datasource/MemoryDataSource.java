/*
 * Keeps an in-memory list of T2 entries guarded by the instance monitor. save appends entries,
 * addFirst prepends them, remove and removeAll drop them, and clear empties the list. load copies
 * the list under the same lock when subscribed and emits the copy only if it is non-empty.
 * validate is called with isSave true for each added entry, but its boolean result does not decide
 * whether the entry is added. getCache returns the live list itself, so changes made through it
 * reach the cache directly.
 */
package com.mm.android.mobilecommon.datasource;

import com.mm.android.mobilecommon.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class MemoryDataSource<T1, T2> implements DataSource<T1, T2> {

    /**
     * Public, so code can reach the list without taking the instance lock.
     */
    public List<T2> cache = new ArrayList<>();

    @Override
    public Observable load() {
        return Observable.create(new Observable.OnSubscribe<List<T2>>() {
            @Override
            public void call(Subscriber<? super List<T2>> subscriber) {
                LogUtils.d("jdoe", "memory");
                List<T2> snapshot;
                synchronized (MemoryDataSource.this) {
                    snapshot = new ArrayList<>(cache);
                }
                // A copy of the cache is emitted. An empty cache only completes, so
                // subscribers get no list.
                if (snapshot.size() != 0) {
                    LogUtils.d("jdoe", "" + snapshot.size());
                    subscriber.onNext(snapshot);
                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    public abstract boolean validate(T2 entry, boolean isSave);

    public synchronized void remove(T2 entry) {
        // Removes only the first entry that is equal to the argument.
        cache.remove(entry);
    }

    @Override
    public synchronized void save(List<T2> entries) {
        List<T2> temp = new ArrayList<>();
        // Copying first lets a caller pass the cache itself as entries without iterating a list
        // that the loop is growing.
        temp.addAll(entries);
        for (T2 entry : temp) {
            validate(entry, true);
            cache.add(entry);
        }
    }

    public synchronized List<T2> getCache() {
        return cache;
    }

    public synchronized void addFirst(List<T2> entries) {
        List<T2> temp = new ArrayList<>();
        temp.addAll(entries);
        for (T2 entry : temp) {
            validate(entry, true);
            // Inserting each entry at index 0 reverses the batch: adding [a, b] to [x] gives [b,
            // a, x].
            cache.add(0, entry);
        }
    }

    public synchronized void removeAll(List<T2> entries) {
        // Removes every occurrence of each entry that is equal to one in the argument list.
        cache.removeAll(entries);
    }

    @Override
    public synchronized void clear() {
        cache.clear();
    }

}

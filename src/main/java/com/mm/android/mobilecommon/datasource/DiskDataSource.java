/*
 * Serves as a base for disk-backed sources. Subclasses supply the raw read, write and delete, plus
 * conversions between stored T1 models and T2 entries. load reads on subscription, treats a null
 * read as empty, converts, and emits the converted list. save converts back and then writes, and
 * clear calls deleteAll.
 */
package com.mm.android.mobilecommon.datasource;

import com.mm.android.mobilecommon.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public abstract class DiskDataSource<T1, T2> implements DataSource<T1, T2> {

    public abstract List<T1> readFromDisk();

    public abstract void writeToDisk(List<T1> t1s);

    public abstract List<T2> convert(List<T1> t1s);

    public abstract void deleteAll();

    public abstract List<T1> convertBack(List<T2> t2s);

    @Override
    public void clear() {
        deleteAll();
    }

    @Override
    public Observable load() {
        return Observable.create(new Observable.OnSubscribe<List<T2>>() {
            @Override
            public void call(Subscriber<? super List<T2>> subscriber) {
                LogUtils.d("jdoe", "Disk");
                List<T1> models = readFromDisk();
                if (models == null) {
                    // Replacing null with an empty list means convert never receives null.
                    models = new ArrayList<>();
                }
                List<T2> entries = convert(models);
                // Example: three models give onNext with no onCompleted, while zero models give
                // onNext of an empty list followed by onCompleted.
                if (models != null && models.size() > 0) {
                    subscriber.onNext(entries);
                } else {
                    subscriber.onNext(entries);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public void save(List<T2> entries) {
        List<T1> models = convertBack(entries);
        writeToDisk(models);
    }

}

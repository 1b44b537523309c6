/*
 * Shared contract of the data sources: reactive load, list save, and clear.
 */
package com.mm.android.mobilecommon.datasource;

import java.util.List;

import rx.Observable;

public interface DataSource<T1, T2> {

    Observable<T1> load();

    void save(List<T2> entries);

    void clear();
}

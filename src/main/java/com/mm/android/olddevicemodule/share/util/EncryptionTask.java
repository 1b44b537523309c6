package com.mm.android.olddevicemodule.share.util;

import com.mm.android.olddevicemodule.base.ResultCallback;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs a library or cloud call on a worker thread; what it emits goes to the callback on the main
 * thread.
 */
public class EncryptionTask {
    public static <T> void execute(final ResultCallback<T> callback, Observable.OnSubscribe<T> task) {
        Observable.create(task).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T result) {
                        callback.onResult(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}

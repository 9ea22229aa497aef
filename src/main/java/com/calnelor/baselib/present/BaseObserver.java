/*
 * Implements RxJava's Observer with empty callbacks, so a subclass overrides only what it needs;
 * without an onError override, a failure ends the stream unseen.
 */
package com.calnelor.baselib.present;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that ignores what its caller does not override: a request whose answer nobody
 * needs passes a bare one.
 */
public class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}

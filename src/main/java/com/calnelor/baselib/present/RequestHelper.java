/*
 * Runs API Observables for a presenter. Work is subscribed on the io scheduler and results are
 * delivered on the main thread. The stream is bound to the presenter's lifecycle, so it ends when
 * that lifecycle does. request reports to the ApiView through a ResponseObserver, while
 * requestWith takes the caller's own observer.
 */
package com.calnelor.baselib.present;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.baselib.view.LoadingView;

import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RequestHelper<T> {

    private ApiView view;
    private LifecycleProvider<T> presenter;

    public RequestHelper(LifecycleProvider<T> presenter, ApiView view) {
        this.view = view;
        this.presenter = presenter;
    }

    protected void subscribe(Observable<? extends BaseModel> observable, Observer responseObserver) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(presenter.bindToLifecycle())
            .subscribe(responseObserver);
    }

    private ResponseObserver createObserver(Throwable ex, LoadingView loadingView) {
        ResponseObserver responseObserver = new ResponseObserver(view);
        responseObserver.setLoadingView(loadingView);
        responseObserver.setError(ex);
        return responseObserver;
    }

    public void request(Observable<? extends BaseModel> observable) {
        // Passing null for both means no loading indicator, and onFailure gets the actual
        // exception.
        subscribe(observable, createObserver(null, null));
    }

    public void requestWith(Observable<? extends BaseModel> observable, Observer observer) {
        subscribe(observable, observer);
    }
}

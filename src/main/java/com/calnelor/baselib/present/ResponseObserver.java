/*
 * Bridges one RxJava stream to an ApiView: items go to onSuccess and errors to onFailure. An
 * optional LoadingView is shown on subscribe and hidden on completion or error. Exceptions thrown
 * by the callback are swallowed.
 */
package com.calnelor.baselib.present;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.view.ApiView;
import com.calnelor.baselib.view.LoadingView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ResponseObserver<T extends BaseModel> implements Observer<T> {

    private Throwable error;
    private LoadingView loadingView;
    private ApiView callback;

    public ResponseObserver(ApiView callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(T t) {
        try {
            callback.onSuccess(t);
        } catch (Exception ignore) {
        }
    }


    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    @Override
    public void onComplete() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    @Override
    public void onError(Throwable e) {
        try {
            if (loadingView != null) {
                loadingView.hideLoading();
            }
            // A preset error replaces the stream's own exception, so callers can report a fixed
            // error whatever actually failed; with none set, the real exception is passed on.
            if (error != null) {
                callback.onFailure(error);
            } else {
                callback.onFailure(e);
            }

        } catch (Exception ignore) {
        }


    }

    @Override
    public void onSubscribe(Disposable d) {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }

}

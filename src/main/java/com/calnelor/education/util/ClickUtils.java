/*
 * Turns a view's clicks into an RxJava stream and lets through only the first click in each
 * interval, 1000 ms by default, before calling the listener.
 */
package com.calnelor.education.util;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

public class ClickUtils {

    public static void setThrottleClickListener(View button, View.OnClickListener listener) {
        setThrottleClickListenerWithInterval(button, listener, 1000);
    }

    public static void setThrottleClickListenerWithInterval(View button, View.OnClickListener listener, int interval) {
        if (button != null && listener != null) {
            // The subscriber installs the click listener on construction, and the subscribe call
            // runs right here, so the emitter is stored before any later click. A null view or
            // listener does nothing.
            Observable.create(new ClickSubscriber(button))
                    .throttleFirst(interval, TimeUnit.MILLISECONDS)
                    .subscribe((view) -> listener.onClick(button));
        }

    }


    public static class ClickSubscriber implements ObservableOnSubscribe<View> {

        private ObservableEmitter emitter;

        public ClickSubscriber(View button) {
            button.setOnClickListener(v -> emit(v));
        }

        /**
         * Clicks arriving before subscribe has stored the emitter are dropped.
         */
        private void emit(View v) {
            if (emitter != null) {
                emitter.onNext(v);
            }
        }

        @Override
        public void subscribe(ObservableEmitter<View> emitter) {
            this.emitter = emitter;
        }
    }

}

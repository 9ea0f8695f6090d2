// Stand-in for RxLife's ObservableLife (com.rxjava.rxlife, rxjava3 flavour; not served): subscribes to the
// Observable only while its lifecycle is not destroyed, and disposes the subscription on ON_DESTROY.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final Lifecycle lifecycle;

    ObservableLife(Observable<T> upstream, Lifecycle lifecycle) {
        this.upstream = upstream;
        this.lifecycle = lifecycle;
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return alive() ? bound().subscribe(onNext, onError) : Disposable.disposed();
    }

    public void subscribe(Observer<? super T> observer) {
        if (alive()) bound().subscribe(observer);
    }

    private boolean alive() {
        return lifecycle.getCurrentState() != Lifecycle.State.DESTROYED;
    }

    private Observable<T> bound() {
        // The lifecycle observer is removed only on ON_DESTROY, so it stays registered after the
        // stream ends or is disposed; RxLife removes it at either.
        return upstream.doOnSubscribe(subscription -> lifecycle.addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    subscription.dispose();
                    lifecycle.removeObserver(this);
                }
            }
        }));
    }
}

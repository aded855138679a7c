/*
 * Each Disposable given to addObserver joins the one CompositeDisposable owned by this instance.
 */
package com.talrafen.mojian.utils.network;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds the requests a screen started.
 */
public class RxManager {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addObserver(Disposable disposable) {
        disposables.add(disposable);
    }
}

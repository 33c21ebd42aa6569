// Replacement for the rxlibrary's BaseObserverImpl (not served by any registry): an Observer whose
// subscription goes into the caller's CompositeDisposable, so clearing it cancels the work.
package pers.cxd.rxlibrary;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class BaseObserverImpl<T> implements Observer<T> {
    private final CompositeDisposable mDisposable;

    public BaseObserverImpl(CompositeDisposable disposable) {
        mDisposable = disposable;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable.add(d);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}

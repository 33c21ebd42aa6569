/*
 * Abstract observer for HTTP responses that hands its CompositeDisposable to the parent and
 * forwards errors to it unchanged.
 */
package pers.cxd.rxlibrary;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BaseHttpObserverImpl<D> extends BaseObserverImpl<D> {
    public BaseHttpObserverImpl(CompositeDisposable disposable) {
        super(disposable);
    }
    /**
     * 额外的错误处理及数据操作都去除掉
     *
     * @param throwable 异常处理
     */
    @Override
    public void onError(Throwable throwable) {
        // Error behavior comes entirely from BaseObserverImpl.
        super.onError(throwable);
    }
}

// Replacement for the rxlibrary's RxUtil (not served by any registry): subscribes an observer to a
// source through a scheduler transformer.
package pers.cxd.rxlibrary;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class RxUtil {

    public static <T> void execute(Observable<T> source, Observer<T> observer, ObservableTransformer<T, T> transformer) {
        source.compose(transformer).subscribe(observer);
    }

    public static class Transformers {

        /**
         * Works on the io scheduler, delivers on the main thread.
         */
        public static <T> ObservableTransformer<T, T> IOToMain() {
            return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Works and delivers on the io scheduler.
         */
        public static <T> ObservableTransformer<T, T> IO() {
            return upstream -> upstream.subscribeOn(Schedulers.io());
        }
    }
}

/*
 * Packages a subscribeOn and observeOn pair as an RxJava ObservableTransformer, so upstream work
 * runs on a new thread and items arrive on the Android main thread.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Util class for observe on mainThread and subscribe on Schedulers.newThread()
 */
public class SchedulerTransformer {

    private static ObservableSource applySchedulers(Observable observable){
        return observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Apply with compose(); each subscription gets its own new thread from Schedulers.newThread().
     */
    public static<T> ObservableTransformer<T, T> apply(){
        return observable -> applySchedulers(observable);
    }
}

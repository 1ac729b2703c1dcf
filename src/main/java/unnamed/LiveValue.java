/*
 * Makes LiveData's protected setValue and postValue public, so any holder can push values.
 */
package unnamed;

import android.arch.lifecycle.LiveData;

public class LiveValue<T> extends LiveData<T> {

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }
}

/*
 * Stand-in for androidx.lifecycle's MutableLiveData (an AAR that can't be had here): a value on
 * the main thread whose observers hear each change until their screen is destroyed.
 */
package androidx.lifecycle;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MutableLiveData<T> {

    private final List<Observer<T>> observers = new ArrayList<>();
    private final List<Activity> owners = new ArrayList<>();
    private boolean set;
    private T value;

    /** The observer hears the current value, if any, at once and each later one. */
    public void observe(Activity owner, Observer<T> observer) {
        observers.add(observer);
        owners.add(owner);
        if (set) {
            observer.onChanged(value);
        }
    }

    /** Stores the value and tells every observer whose screen is still alive. */
    public void setValue(T newValue) {
        set = true;
        value = newValue;
        for (int i = 0; i < observers.size(); i++) {
            if (!owners.get(i).isDestroyed()) {
                observers.get(i).onChanged(newValue);
            }
        }
    }

    public T getValue() {
        return value;
    }
}

/*
 * Stand-in for androidx.lifecycle's Observer (an AAR that can't be had here).
 */
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}

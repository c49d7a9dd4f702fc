/*
 * Stand-in for play-services-tasks' Task (an AAR that can't be had here): work that is already done
 * when the task is handed out, so a listener hears of it at once.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The result, or the failure thrown as failureType. */
    public abstract <X extends Throwable> TResult getResult(Class<X> failureType) throws X;

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}

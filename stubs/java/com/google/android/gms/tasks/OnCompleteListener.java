/*
 * Stand-in for play-services-tasks' OnCompleteListener (an AAR that can't be had here).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

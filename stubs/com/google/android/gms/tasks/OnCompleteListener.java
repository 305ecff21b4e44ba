// Stand-in for Google Play services Tasks (OnCompleteListener); not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

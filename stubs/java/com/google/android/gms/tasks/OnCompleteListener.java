// Stand-in for Play services' OnCompleteListener (a small working replacement written for this project).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}

// Stand-in for Play services' PendingResult (com.google.android.gms.common.api): here every call
// is answered at once, so the result is there when it is made.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    protected final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}

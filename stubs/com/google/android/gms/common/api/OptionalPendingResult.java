// Stand-in for Play services' OptionalPendingResult (com.google.android.gms.common.api).
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }

    /**
     * Always true here; Play services answers true only once the result is available.
     */
    public boolean isDone() {
        return true;
    }

    public R get() {
        return result;
    }
}

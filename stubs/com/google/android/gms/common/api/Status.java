// Stand-in for Play services' Status (com.google.android.gms.common.api): a call's outcome code.
package com.google.android.gms.common.api;

public final class Status {
    private final String statusCode;

    public Status(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}

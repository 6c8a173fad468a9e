package com.galrotix.notification;

import java.io.Serializable;

/**
 * One request for SendResponseTask: the URL and the parameters sent to it. Serializable, so
 * CacheManager can keep a failed request for a resend.
 */
public class SendResponseTaskParams implements Serializable {
    public String dataUrl;
    public String dataUrlParameters;

    public SendResponseTaskParams(String dataUrl, String dataUrlParameters) {
        this.dataUrl = dataUrl;
        this.dataUrlParameters = dataUrlParameters;
    }
}

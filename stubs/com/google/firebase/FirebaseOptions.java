// Stand-in for Firebase's FirebaseOptions (com.google.firebase): what an app is initialized with.
package com.google.firebase;

public final class FirebaseOptions {
    private FirebaseOptions() {
    }

    /**
     * Setters discard values; Firebase's builder keeps them in built options.
     */
    public static final class Builder {
        public Builder setGcmSenderId(String gcmSenderId) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}

// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a received message whose
// data payload is the string entries of its bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

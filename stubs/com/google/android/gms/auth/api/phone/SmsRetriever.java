// Stand-in for play-services-auth-api-phone's SmsRetriever (not served by Maven Central). There is
// no SMS retriever service here, so starting it fails at once.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetriever {
    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    public static class SmsRetrieverClient {
        public Task<Void> startSmsRetriever() {
            return Tasks.forException(new UnsupportedOperationException("no SMS retriever on this device"));
        }
    }
}

// Stand-in for Firebase Instance ID (firebase-iid, not served by Maven Central). No push service is
// reachable here: the id and token are made on this device and kept until deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private InstanceIdResult result;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (result == null) {
            result = new InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
        return Tasks.forResult(result);
    }

    public synchronized void deleteInstanceId() throws IOException {
        result = null;
    }
}

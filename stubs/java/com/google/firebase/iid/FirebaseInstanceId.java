// Stand-in for Firebase Instance ID (firebase-iid). The served artifact finds its parts through
// registrars in the merged AAR manifests, needs a FirebaseApp set up from google-services values,
// and then asks Firebase's installation servers for the id: none of that is here. This one hands out
// an id and a push token made for the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId s_instance;

    private final String m_id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private final String m_token = m_id + ":" + UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseInstanceId();
        }
        return s_instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return m_id;
            }

            @Override
            public String getToken() {
                return m_token;
            }
        });
    }
}

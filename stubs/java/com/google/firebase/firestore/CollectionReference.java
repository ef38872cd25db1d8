// Stand-in for Firestore's CollectionReference (firebase-firestore, not served): a collection of the
// in-memory FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Map;

public class CollectionReference extends Query {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom s_random = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(m_firestore, m_path + "/" + documentPath);
    }

    /** Stores the fields as a new document with a generated 20-character id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARACTERS.charAt(s_random.nextInt(ID_CHARACTERS.length())));
        }
        DocumentReference document = document(id.toString());
        m_firestore.write(document.m_path, data, false);
        return Tasks.forResult(document);
    }
}

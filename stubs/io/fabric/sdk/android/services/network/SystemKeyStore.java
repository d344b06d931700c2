// Stand-in for Fabric's SystemKeyStore: the key store read from the pinning info's stream.
package io.fabric.sdk.android.services.network;

import java.io.InputStream;
import java.security.KeyStore;

public class SystemKeyStore {
    public final KeyStore trustStore;

    public SystemKeyStore(InputStream keyStoreStream, String password) {
        try {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(keyStoreStream, password == null ? null : password.toCharArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

// Stand-in for Fabric's PinningInfoProvider: the key store that server certificates are checked
// against.
package io.fabric.sdk.android.services.network;

import java.io.InputStream;

public interface PinningInfoProvider {
    InputStream getKeyStoreStream();

    String getKeyStorePassword();
}

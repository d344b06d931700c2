// Stand-in for Crashlytics' CrashlyticsPinningInfoProvider: the pinning key store of the
// Crashlytics kit.
package com.crashlytics.android.core;

import java.io.InputStream;

import io.fabric.sdk.android.services.network.PinningInfoProvider;

public class CrashlyticsPinningInfoProvider implements PinningInfoProvider {
    private final PinningInfoProvider source;

    public CrashlyticsPinningInfoProvider(PinningInfoProvider source) {
        this.source = source;
    }

    @Override
    public InputStream getKeyStoreStream() {
        return source.getKeyStoreStream();
    }

    @Override
    public String getKeyStorePassword() {
        return source.getKeyStorePassword();
    }
}

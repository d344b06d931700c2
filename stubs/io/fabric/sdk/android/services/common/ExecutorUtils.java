// Stand-in for Fabric's ExecutorUtils: a shutdown hook that stops an executor, waiting a while for
// its tasks.
package io.fabric.sdk.android.services.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {
    public static void addDelayedShutdownHook(String serviceName, ExecutorService service, long terminationTimeout,
                                              TimeUnit timeUnit) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            service.shutdown();
            try {
                if (!service.awaitTermination(terminationTimeout, timeUnit)) {
                    service.shutdownNow();
                }
            } catch (InterruptedException e) {
                service.shutdownNow();
            }
        }, "Crashlytics Shutdown Hook for " + serviceName));
    }
}

/*
 * Collects ContentProviderOperations and photo URLs for one contacts-provider batch. Callers add
 * to operations and pendingImageUrls directly, then call apply. apply sends the list in one
 * applyBatch call, clears it, and evicts each pending URL from the image loader cache.
 */
package app.contacts.sync2;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import unique.packagename.util.imageloader.AppImageLoader;

public final class BatchOperation {

    /**
     * Evicted only after a batch with at least one operation succeeds.
     */
    public final ArrayList<String> pendingImageUrls;
    public final ArrayList<ContentProviderOperation> operations;
    public final ContentResolver resolver;

    public Context context;

    public BatchOperation(Context context, ContentResolver resolver) {
        this.resolver = resolver;
        this.context = context;
        operations = new ArrayList<ContentProviderOperation>();
        pendingImageUrls = new ArrayList<String>();
    }

    public int getOperationCount() {
        return operations.size();
    }

    /**
     * Execute the current batch and reset the held operations.
     */
    public void apply() {

        // An empty batch returns early, so any pending URLs wait for a later non-empty batch.
        if (operations.size() == 0) {
            return;
        }
        try {
            operations.size();
            // The authority string is the contacts provider's (ContactsContract.AUTHORITY).
            resolver.applyBatch("com.android.contacts", operations);
            operations.clear();
            if (!pendingImageUrls.isEmpty()) {
                for (String url : pendingImageUrls) {
                    AppImageLoader.getInstance().removeCachedPhoto(url);
                }
                pendingImageUrls.clear();
            }
        } catch (final OperationApplicationException e) {
            // On either failure neither list is cleared, so the next apply on this object resends
            // the same operations.
            Log.e("BatchOperation", " storing contact data failed", e);
        } catch (final RemoteException e) {
            Log.e("BatchOperation", " storing contact data failed", e);
        }
    }
}

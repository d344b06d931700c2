// Stand-in for the store's in-app billing service (Google Play's, bound with the action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending), which this
// machine lacks. Its binder is the account screen's AccountService. It answers unpaid (no
// purchase) unless a test's own call (payNext) makes the next purchase paid; it keeps the product
// codes it was asked for, the purchase ids owned, and those used up.
package com.android.vending.billing;

import android.os.Binder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import unique.packagename.features.recharge.AccountFragmentActivity;

public class InAppBillingService extends Binder implements AccountFragmentActivity.AccountService {
    public final List<String> asked = new CopyOnWriteArrayList<>();
    public final List<String> owned = new CopyOnWriteArrayList<>();
    public final List<String> consumed = new CopyOnWriteArrayList<>();
    private boolean nextPaid;

    /** Makes the next purchase paid (tests only). */
    public synchronized void payNext() {
        nextPaid = true;
    }

    /** The purchase as the store writes it (JSON) and a signature: the data's SHA-256 in Base64 (the store's key is not here). */
    @Override
    public synchronized String[] buy(String packageName, String productCode, String payload) throws Exception {
        asked.add(productCode);
        if (!nextPaid)
            return null;
        nextPaid = false;
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                .put("productId", productCode).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        owned.add(token);
        return new String[]{data, Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)))};
    }

    /** 3: uses up the owned purchase with this id. */
    @Override
    public void send(int what, String packageName, String message) {
        if (what != 3 || !owned.remove(message))
            throw new IllegalArgumentException("not an owned purchase: " + message);
        consumed.add(message);
    }
}

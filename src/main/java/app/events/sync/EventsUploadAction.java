/*
 * Builds a JSON POST body from a SyncState and sends it to the events flags endpoint with Basic
 * credentials. The constructor fills one JSONObject through putIdLists and then putThreadFlags, so
 * both write into the same object under distinct keys. getRequestBody later serializes whatever
 * payload holds. The id lists and the thread ranges each add a key only when they have entries, so
 * an empty SyncState yields the body {}. The server reply is not read, and getActionResponse
 * reports OK for any response text.
 */
package app.events.sync;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.account2.SettingsManagerImpl;
import app.device.CommonUtils;
import app.util.StringHelpers;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class EventsUploadAction implements IHttpAction {

    /**
     * Public and mutable, so a caller can replace or change the body between construction and
     * getRequestBody.
     */
    public JSONObject payload;

    public EventsUploadAction(SyncState syncState) {
        JSONObject object = new JSONObject();
        try {
            putIdLists(syncState, object);
            putThreadFlags(syncState, object);
            // payload is only set when the whole body could be built
            payload = object;
        } catch (JSONException e) {
            Log.e("EventsUploadHttpA", "", e);
        }
    }

    /**
     * Each non-empty list becomes an object of the form {"ids":[...]}: addedIds goes under "d",
     * updatedIds under "s" and deletedIds under "us". Empty lists add no key.
     */
    public final void putIdLists(SyncState state, JSONObject payload) throws JSONException {
        if (!state.addedIds.isEmpty()) {
            JSONObject newContainer = new JSONObject().put("ids", new JSONArray(state.addedIds));
            payload.put("d", newContainer);
        }

        if (!state.updatedIds.isEmpty()) {
            JSONObject deletedContainer = new JSONObject().put("ids", new JSONArray(state.updatedIds));
            payload.put("s", deletedContainer);
        }

        if (!state.deletedIds.isEmpty()) {
            JSONObject updatedContainer = new JSONObject().put("ids", new JSONArray(state.deletedIds));
            payload.put("us", updatedContainer);
        }
    }

    /**
     * Splits every range two ways. A start equal to 4 selects the numeric bucket and parses the
     * unit to a Long, while any other start keeps the unit as a String. An end equal to 1 selects
     * the "a" object, and any other end selects "ua". Inside each object the string units go under
     * "thl" and the numeric ones under "thg". Example: ranges (start 4, end 1, unit "7") and
     * (start 2, end 3, unit "x") give {"a":{"thg":[7]},"ua":{"thl":["x"]}}.
     */
    public final void putThreadFlags(SyncState state, JSONObject payload) throws JSONException {
        if (!state.ranges.isEmpty()) {
            ArrayList<String> addedLocalUnits = new ArrayList<>();
            ArrayList<String> updatedLocalUnits = new ArrayList<>();
            ArrayList<Long> addedGlobalUnits = new ArrayList<>();
            ArrayList<Long> updatedGlobalUnits = new ArrayList<>();

            for (SyncState.SyncRange range : state.ranges) {
                if (range.start == 4) {
                    if (range.end == 1) {
                        // A unit that is not a decimal long throws NumberFormatException. The
                        // constructor catches only JSONException, so construction fails.
                        addedGlobalUnits.add(Long.parseLong(range.unit));
                    } else {
                        updatedGlobalUnits.add(Long.parseLong(range.unit));
                    }
                } else {
                    if (range.end == 1) {
                        addedLocalUnits.add(range.unit);
                    } else {
                        updatedLocalUnits.add(range.unit);
                    }
                }
            }

            // An object is added only when at least one of its two lists has entries, so the body
            // never carries an empty "a" or "ua".
            if (!addedLocalUnits.isEmpty() || !addedGlobalUnits.isEmpty()) {
                JSONObject addedFlags = new JSONObject();
                if (!addedLocalUnits.isEmpty()) {
                    addedFlags.put("thl", new JSONArray(addedLocalUnits));
                }

                if (!addedGlobalUnits.isEmpty()) {
                    addedFlags.put("thg", new JSONArray(addedGlobalUnits));
                }

                payload.put("a", addedFlags);
            }

            if (!updatedLocalUnits.isEmpty() || !updatedGlobalUnits.isEmpty()) {
                JSONObject updatedFlags = new JSONObject();
                if (!updatedLocalUnits.isEmpty()) {
                    updatedFlags.put("thl", new JSONArray(updatedLocalUnits));
                }

                if (!updatedGlobalUnits.isEmpty()) {
                    updatedFlags.put("thg", new JSONArray(updatedGlobalUnits));
                }

                payload.put("ua", updatedFlags);
            }
        }
    }

    @Override
    public String getUrl() {
        return VippieApplication.getAppState().buildUrl("/v2/history/events/flags");
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        // Credentials are joined as name:password and Base64-encoded with NO_WRAP, so the header
        // holds no line break. For example, a:b becomes Basic YTpi. getBytes uses the platform
        // default charset.
        String credentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
        String encodedCredentials = StringHelpers
                .newStringBuilder("Basic ")
                .append(Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP))
                .toString();
        headers.put("Authorization", encodedCredentials);
        String ua = CommonUtils.getUserAgent();
        headers.put("User-Agent", ua);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public HttpEntity getRequestBody() {
        StringEntity httpe = null;
        try {
            httpe = new StringEntity(payload.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e("EventsUploadHttpA", "", e);
        }
        return httpe;
    }

    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        // The response text and headers are ignored, so any reply that reaches this method counts
        // as success.
        return new HttpActionResponse(HttpActionResponse.Status.OK, null);
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST;
    }
}

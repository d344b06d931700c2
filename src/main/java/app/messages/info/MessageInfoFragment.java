/*
 * Shows delivery and read times for a single message. onCreateView inflates the layout, keeps the
 * two date views, and starts a MessageInfoResponseHandler task that carries a MessageInfoRequest
 * built from the message passed under "msg". The request posts a getMessageInfo command with Basic
 * credentials to the /history path. getActionResponse turns the reply into either a
 * MessageInfoResponse or a failure code, and the handler later writes the dates into the stored
 * views.
 */
package app.messages.info;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account2.SettingsManagerImpl;
import app.util3.DateTimeUtils;

import com.cloudphone.xwebphone.R;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class MessageInfoFragment extends Fragment {
    /**
     * Set in onCreateView and written by MessageInfoResponseHandler once the request completes.
     */
    public TextView deliveredView;
    public TextView readView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_info_data, container, false);
        // The "msg" argument must be present; without it msg is null and the field access below
        // throws.
        EventData msg = getArguments().getParcelable("msg");
        this.deliveredView = (TextView) view.findViewById(R.id.messages_info_delivered_date);
        this.readView = (TextView) view.findViewById(R.id.messages_info_read_date);
        // The message's confId is sent as the message id, and its number as the read-state value.
        MessageInfoRequest request = new MessageInfoRequest(msg.confId, msg.number);
        // The task runs asynchronously, which is why the views are kept in fields: the result
        // arrives after this method returns.
        new MessageInfoResponseHandler(this, getContext()).execute(new IHttpAction[]{request});
        return view;
    }

    public class MessageInfoResponse {
        public final Date confirmedDate;
        public final Date readDate;

        public final Date sentDate;

        /**
         * Keys st, cf and rd hold the sent, confirmed and read times; optString yields empty text
         * for a missing key, which parseDate maps to null.
         */
        public MessageInfoResponse(JSONObject json) throws ParseException {
            this.sentDate = parseDate(json.optString("st"));
            this.confirmedDate = parseDate(json.optString("cf"));
            this.readDate = parseDate(json.optString("rd"));
        }

        public final Date parseDate(String date) throws ParseException {
            if (!TextUtils.isEmpty(date)) {
                // Only the first T is replaced, which turns the date-time separator of an
                // ISO-style value into a space before parsing; a parse failure propagates as
                // ParseException.
                return DateTimeUtils.parseAnyDate(date.replaceFirst("T", " "));
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("MessageInfoResponse{");
            sb.append("sent=").append(this.sentDate);
            sb.append(", confirmed=").append(this.confirmedDate);
            sb.append(", read=").append(this.readDate);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * HTTP action that asks the server for the info of one message.
     */
    public class MessageInfoRequest implements IHttpAction {
        public final String messageId;
        public final String readState;

        public MessageInfoRequest(String messageId, String readState) {
            this.messageId = messageId;
            this.readState = readState;
        }

        /**
         * The payload keys mid and rs carry the message id and the read state.
         */
        public final JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("mid", this.messageId);
            json.put("rs", this.readState);
            return json;
        }

        @Override
        public String getUrl() {
            // Built against the application state's base URL on each call.
            return VippieApplication.getAppState().buildUrl("/history");
        }

        @Override
        public IHttpAction.HttpMethod getHttpMethod() {
            return IHttpAction.HttpMethod.POST;
        }

        @Override
        public Map<String, String> getHeaders(Context context) {
            Map<String, String> headers = new HashMap();
            SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
            // Username and password are joined with a colon and Base64-encoded without line wraps,
            // as HTTP Basic authentication expects.
            String credentials = String.format("%s:%s", settings.getUserName(), settings.getPassword());
            headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            return headers;
        }

        @Override
        public HttpEntity getRequestBody() {
            try {
                // Form fields: cm names the command and pm carries the JSON payload as text.
                List<NameValuePair> formDataList = new ArrayList(2);
                formDataList.add(new BasicNameValuePair("cm", "getMessageInfo"));
                formDataList.add(new BasicNameValuePair("pm", toJson().toString()));
                String requestBody = "request body:" + formDataList;
                return new UrlEncodedFormEntity(formDataList, "UTF-8");
            } catch (UnsupportedEncodingException | JSONException e) {
                // Returns a null body if building the JSON or encoding it as UTF-8 fails.
                return null;
            }
        }

        @Override
        public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
            // A reply that parses as a JSON object gives OK with a MessageInfoResponse. Otherwise
            // a reply that is a plain integer becomes FAIL with that code, for example "403" gives
            // FAIL with 403, and anything else gives FAIL with 999.
            HttpActionResponse.Status fail = HttpActionResponse.Status.FAIL;
            try {
                return new HttpActionResponse(HttpActionResponse.Status.OK, new MessageInfoResponse(new JSONObject(response)));
            } catch (ParseException | JSONException e) {
                try {
                    return new HttpActionResponse(fail, Integer.parseInt(response));
                } catch (NumberFormatException e1) {
                    return new HttpActionResponse(fail, 999);
                }
            }
        }
    }
}

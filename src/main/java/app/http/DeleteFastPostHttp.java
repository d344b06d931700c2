/*
 * Sends the authenticated request as HTTP DELETE, so execute attaches no body.
 */
package app.http;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

@Deprecated
public class DeleteFastPostHttp extends AuthFastPostHttp {

    @Override
    public HttpRequestBase createRequest(String url) {
        return new HttpDelete(url);
    }

}

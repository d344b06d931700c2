/*
 * Reuses HttpPost's body handling while sending the request with the PATCH verb.
 */
package app.http;

import org.apache.http.client.methods.HttpPost;

public class PatchHttpPost extends HttpPost {

    public PatchHttpPost(String url) {
        super(url);
    }

    @Override
    public String getMethod() {
        return "PATCH";
    }
}

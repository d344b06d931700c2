/*
 * Builds a prefix tree of servers from a JSON array of objects with "prefix" and "dns" fields.
 */
package app.sip.registration;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import app.logging.AppLogger;
import app.sip.util.ServerTree;

public class ServerTable {
    public ServerTree serverTree;

    public final void updateServers(String serversJson) {
        // The old tree is always replaced first, so empty input gives an empty tree, and a parse
        // error keeps only the entries added before the bad one.
        this.serverTree = new ServerTree();
        if (!TextUtils.isEmpty(serversJson)) {
            try {
                JSONArray servers = new JSONArray(serversJson);
                for (int i = 0; i < servers.length(); i++) {
                    String prefix = servers.getJSONObject(i).getString("prefix");
                    String dns = servers.getJSONObject(i).getString("dns");
                    this.serverTree.addServer(prefix, dns);
                }
            } catch (JSONException e) {
                AppLogger.log.debug("Cannot parse servers from json", e);
            }
        }
    }
}

/*
 * Keeps a table that maps user-name prefixes to SIP servers, plus a turn server address, and
 * refreshes both from a web endpoint. startSync launches ServerSyncTask, which downloads the list,
 * parses it with parseServers and caches it in a private file. Then, under the manager's lock, it
 * updates the stored sip and turn settings and restarts or reinitialises the SIP manager when they
 * change. resolveServer answers lookups from the table and falls back to the configured server.
 * syncLock and syncInProgress keep one sync running at a time.
 */
package app.sip.registration;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Objects;

import app.logging.AppLogger;
import app.sip.util.ServerTree;

import app.account.AppAccountAuthenticator;
import app.http.ActionTag;
import app.http.FastPostHttp;
import app.http.HttpActionThread;
import sip.service.ReinitTask;
import sip.service.SipServiceManager;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.sip.SipManager;

public class SipServersManager {
    /**
     * Evaluates to "3490"; parseServers appends it to the turn host.
     */
    public static final String turnPort = String.valueOf(3478+12);
    public static SipServersManager instance;
    public String turnServerAddress = "";

    /**
     * Incremented by each non-push init call and reset to zero after a successful sync.
     */
    public int serverCounter = 0;

    public ServerTable serverTable = new ServerTable();
    /**
     * Guarded by syncLock; startSync sets it and the end of ServerSyncTask.run clears it.
     */
    public Boolean syncInProgress = false;
    private final Object syncLock = new Object();
    /**
     * Null until the first sync finishes, then the outcome of the latest sync.
     */
    public Boolean fetchSucceeded;

    /**
     * Background thread that downloads the server list, caches it and applies server changes.
     */
    public class ServerSyncTask extends HttpActionThread {
        public ServerSyncTask() {
            super();
        }
        
        @Override
        public void run() {
            SipServersManager manager = SipServersManager.this;
            
            Log.i("SipServersManager", "reading servers from webserver");
            FastPostHttp postRequestHelper = new FastPostHttp();
            String serversJson = "";
            boolean downloaded = false;
            boolean succeeded = false;
            try {
                String url = VippieApplication.getAppState().buildUrl("/balancing.ashx");
                // A thrown error leaves downloaded false, so nothing is parsed, cached or applied,
                // and fetchSucceeded becomes false.
                serversJson = postRequestHelper.post(null, url);
                downloaded = true;
            } catch (Exception e) {
                Log.e("SipServersManager", "", e);
            }

            if (downloaded) {
                // A reply under 10 characters is replaced by the cached copy, which is empty when
                // no cache file can be read; parseServers then throws and the sync fails.
                if (serversJson.length()<10){
                    serversJson = manager.readCachedServers();
                }

                try {
                    manager.parseServers(serversJson);
                    succeeded = true;
                } catch (JSONException e) {
                    Log.e("SipServersManager", "", e);
                }
            }

            if (succeeded) {
                // The parsed JSON, fresh or cached, is written to the private vservlist file that
                // readCachedServers reads.
                try {
                    FileOutputStream fOut = VippieApplication.appContext.openFileOutput("vservlist",
                            Context.MODE_PRIVATE);
                    fOut.write(serversJson.getBytes());
                    fOut.close();
                } catch (IOException e) {
                    Log.e("SipServersManager", "", e);
                }
                Log.i("SipServersManager", "reading servers from webserver done");
            }
            manager.fetchSucceeded = succeeded;
            
            if (succeeded) {
                synchronized (manager) {
                    SettingsManagerImpl appConfig = SettingsManagerImpl.getInstance();
                    String sipServerAddress = appConfig.getSipServer();
                    String userId = appConfig.getUserName();
                    String newSipServerAddress = manager.resolveServer(userId);
                    // The current turn server is fetched before applyTurnSettings writes the new
                    // address into the settings.
                    String turnOldServer = appConfig.getTurnServer();
                    boolean serversChanged = false;
                    boolean sipServerChanged = false;
                    manager.applyTurnSettings();

                    if (!manager.turnServerAddress.equals(turnOldServer)) {
                        //turn server settings changed - restart SipManager
                        serversChanged = true;
                    }

                    // Only a non-empty resolved server that differs from the stored one is saved;
                    // an empty result keeps the current setting.
                    if (!TextUtils.isEmpty(newSipServerAddress)
                            && !sipServerAddress.equals(newSipServerAddress)) {
                        if (appConfig.settingsStore.setString("settings_key_sip_server",
                                newSipServerAddress)) {
                            appConfig.settingsStore.saveSettings();
                            AppLogger.log.verbose("Stored sip server");
                        } else {
                            AppLogger.log.warn("Couldn't store sip server");
                        }
                        sipServerChanged = true;
                    }

                    // A turn change needs a full shutdown, reopen and registration. A sip server
                    // change alone posts a ReinitTask, and only when SipManager.sipContext is set.
                    // When both change, only the full restart runs.
                    if (serversChanged) {
                        SipManager sipManager = (SipManager) SipManager.getInstance();
                        sipManager.shutdown();

                        try {
                            ((SipManager) SipManager.getInstance()).open(false);
                            VippieApplication.triggerRegister();
                        } catch (SipClient.TransportException e) {
                            Log.e("SipServersManager", "Problem starting sipManager");
                        }
                    } else if (sipServerChanged) {
                        Objects.requireNonNull((SipManager) SipManager.getInstance());
                        if (SipManager.sipContext != null) {
                            SipServiceManager.serviceHandler.post(new ReinitTask());
                        }
                    }

                    manager.serverCounter = 0;
                }
            }
            
            // Sync done.
            synchronized (manager.syncLock) {
                // Cleared under syncLock whatever the outcome, so the next startSync can begin.
                manager.syncInProgress = false;
            }            
        }
    }

    public SipServersManager() {
        serverCounter = 0;    
    }

    public static SipServersManager getInstance() {
        if (instance == null) {
            instance = new SipServersManager();
        }
        return instance;
    }

    /**
     * Returns the server for the longest prefix of userName found in the tree, or the configured
     * sip server when no prefix matches.
     */
    public String resolveServer(String userName) {
        SettingsManagerImpl appConfig = SettingsManagerImpl.getInstance();
        ServerTable table = this.serverTable;
        // The tree is built lazily from the list that parseServers saved in account user data;
        // without an account an empty tree is used, so lookups fall back to settings.
        if (table.serverTree == null) {
            Context context = VippieApplication.appContext;
            if (AppAccountAuthenticator.hasAccount(context)) {
                table.updateServers(AccountManager.get(context).getUserData(AppAccountAuthenticator.getAccount(context), "sip.serverList"));
            } else {
                table.serverTree = new ServerTree();
            }
        }

        ServerTree.ServerNode serverNode = table.serverTree.root;
        Map<Character, ServerTree.ServerNode> children = table.serverTree.root.children;

        // Descends one character at a time and stops at the first character with no child; for
        // "4861" with a path only for '4' then '8', the walk ends on the '8' node.
        for (int i = 0; i < userName.length(); i++) {
            char c = userName.charAt(i);
            if (!children.containsKey(Character.valueOf(c))) {
                break;
            }
            serverNode = children.get(Character.valueOf(c));
            children = serverNode.children;
        }

        // walk back up to the closest node that carries a server
        ServerTree.ServerNode matchNode = serverNode;
        // Climbs parent links to the nearest node with a server; if no node up to the root has
        // one, matchNode becomes null and the configured server is returned.
        while (matchNode != null && !matchNode.hasServer) {
            matchNode = matchNode.parent;
        }
        String server = "";
        if (matchNode != null) {
            server = matchNode.server;
        }

        if (!TextUtils.isEmpty(server)) {
            return server;
        }
        return appConfig.getSipServer();
    }

    /**
     * Drops the request while a sync is running; otherwise marks one in progress and starts the
     * task thread, tagged with an empty ActionTag.
     */
    public final void startSync() {
        synchronized (syncLock) {
            if (syncInProgress) {
                Log.e("SipServersManager", "sync in progress droping new request!");
                return;
            }
            syncInProgress = true;
        }

        ActionTag tag = new ActionTag() {
        };
        ServerSyncTask serverSyncTask = new ServerSyncTask();
        serverSyncTask.tag = tag;
        serverSyncTask.start();
    }

    public final boolean hasTurnServer() {
        return !TextUtils.isEmpty(turnServerAddress);
    }

    /**
     * A push start reparses only the cached list, synchronously, and starts no network sync. Any
     * other call counts itself in serverCounter and starts a sync unless
     * settings_key_turn_from_api_disabled is true. Always returns 0.
     */
    public int init(Boolean fromPush) {
        Log.i("SipServersManager", "called init(), serverCounter: " + serverCounter);

        if (fromPush) {
            String cached = readCachedServers();
            try {
                parseServers(cached);
            } catch (JSONException e) {
                Log.e("SipServersManager", "problem parsing servers for push", e);
            }

            return 0;
        }

        synchronized (SipServersManager.this) {
            serverCounter++;
            boolean shouldLoad = serverTable.serverTree == null;
            if (shouldLoad || serverCounter > 0 || serverCounter == 0) {
                SettingsManagerImpl appConfig = SettingsManagerImpl.getInstance();
                if (!appConfig.settingsStore.settings.get("settings_key_turn_from_api_disabled").getBoolean())
                    startSync();
            }
        }
        return 0;
    }

    /**
     * Expects an object whose "servers" value is the JSON array text for ServerTable, plus an
     * optional "turn" host; a missing "servers" throws before anything changes. The list is also
     * stored in account user data for resolveServer. "turn":"turnhost" gives "turnhost:3490";
     * without "turn" the address becomes empty.
     */
    public final void parseServers(String jsonStr) throws JSONException {
        JSONObject serversJson = new JSONObject(jsonStr);
        String serviceListStr = serversJson.getString("servers");
        Context context = VippieApplication.appContext;
        if (AppAccountAuthenticator.hasAccount(context)) {
            Account account = AppAccountAuthenticator.getAccount(context);
            AccountManager.get(context).setUserData(account, "sip.serverList", serviceListStr);
        }
        serverTable.updateServers(serviceListStr);

        String turnAddress = "";

        try {
            turnAddress = new JSONObject(jsonStr).getString("turn");
	        turnServerAddress = turnAddress + ":" + turnPort;
        } catch (JSONException e) {
	        turnServerAddress = turnAddress;
        }        
    }

    public final void applyTurnSettings() {
        SettingsManagerImpl appConfig = SettingsManagerImpl.getInstance();
        SettingsStore store = appConfig.settingsStore;

        // Both TURN flags follow whether an address exists, and the stun mode is 0 with a turn
        // server and 1 without; an empty address disables TURN and sets mode 1.
        store.settings.get("settings_key_enabled_turn").setBoolean(hasTurnServer());
        store.settings.get("settings_key_forced_turn").setBoolean(hasTurnServer());

        store.settings.get("settings_key_turn_server").value = turnServerAddress;
        String stunServerValue;
        stunServerValue = "1";
        if (hasTurnServer()) {
            stunServerValue = "0";
        }
        
        store.settings.get("settings_key_stun_mode").setInt(Integer.valueOf(stunServerValue).intValue());

        store.saveSettings();
    }

    /**
     * Returns the vservlist file contents, or an empty string when the file cannot be read.
     */
    public final String readCachedServers() {
        String cached = "";

        try {
            FileInputStream fIn = VippieApplication.appContext.openFileInput("vservlist");
            InputStreamReader reader = new InputStreamReader(fIn);
            char[] inputBuffer = new char[fIn.available()];
            reader.read(inputBuffer);
            cached = new String(inputBuffer);
            reader.close();
            fIn.close();
        } catch (IOException e) {
            Log.e("SipServersManager", "", e);
        }

        return cached;
    }
}

/*
 * Wraps PJSIPWrapper behind static methods that keep one SIP account's state in static fields and
 * serialize most wrapper calls on the shared lock object. init must succeed first: it reads
 * transport, presence and push settings, installs SipListener, runs configure and starts the
 * wrapper, and only then sets initialized, which most other methods check before doing anything.
 * register copies account settings into the static fields and stores the id the wrapper returns in
 * accountId, which makeCall, makeCallToParking, sendInfo, networkChanged and registerAccount
 * reuse. release drops pending transactions, removes accounts and shuts the wrapper down, while
 * SipListener routes incoming message bodies to command handlers or event factories and settles
 * pending transactions on delivery results.
 */
package app.sip;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.device.CommonUtils;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;

import java.util.HashMap;
import java.util.List;

import app.events.parser.BodyParser;
import app.events.factory.EventFactories;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsMarker;
import app.zalverix.CommandHandler;
import app.zalverix.CommandRegistry;
import events.process.EventHandler;
import events.process.EventHandlerRegistry;
import events.service.EventSyncManager;
import events.service.NetworkAwareSyncManager;
import app.notification.NotificationService;
import app.events.sync.EventsSyncService;

import unique.packagename.VippieApplication;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;

public class SipManager2
{
    /**
     * Used by broadcast, which sends nothing while it is null, and by SipListener for command and
     * event handlers and the content resolver.
     */
    public static Context appContext;

    /**
     * -1 means no account; register passes the current value to createOrModifyAccount and stores
     * the returned id here, and release resets it after a successful removal.
     */
    public static int accountId = -1;

    /**
     * domain, userName, contactAddress, authUserName and port are copied from settings by
     * register; sendInfo reuses them to build its from URI, and makeCall reuses port.
     */
    public static String domain;

    public static String userName;

    public static String contactAddress;

    /**
     * Null rather than empty after register, so the auth name sent to the wrapper falls back to
     * userName.
     */
    public static String authUserName;

    public static int port;

    /**
     * Set by init; transportParam maps 1 and 2 to TCP and TLS parameters and every other value to
     * none.
     */
    public static int transport;

    /** State of pjsip wrapper. */
    public static boolean initialized;

    /** Used to synchronize pjsip wrapper access. */
    public static final Object lock = new Object();

    /**
     * Events waiting for a delivery result, keyed by confirmation id; accessed under lock, removed
     * by onMessageStatus and emptied by release.
     */
    public static final HashMap<String, EventData> pendingTransactions = new HashMap<>();

    /**
     * <p>
     * Safe broadcast
     * </p>
     *
     * @param intent Intent to be broadcast
     */
    public static void broadcast(Intent intent)
    {
        if(appContext != null)
        {
            appContext.sendBroadcast(intent);
        }
    }

    /** Get transport param from value. */
    public static String transportParam()
    {
        // For example, transport 2 yields ";lr;transport=tls", while 0, which init falls back to
        // when parsing fails, yields an empty string, so URIs carry no transport parameter.
        switch (transport)
        {
            case 1:  return ";lr;transport=tcp";
            case 2:  return ";lr;transport=tls";
        }

        return "";
    }

    /**
     * <p>
     * Used to answer incoming SIP call.
     * </p>
     * <p>
     * Returns -10 on success, -11 on failure and 0 if the manager is not initialized.
     * </p>
     *
     * @param callId Id of call to answer
     * @param code SIP response code
     * @param enableVideo true: include video in SDP, false, only audio
     */
    public static int answerCall(int callId, int code, boolean enableVideo)
    {
        // The check runs before the lock is taken, so an uninitialized manager returns 0 without
        // waiting on other wrapper calls.
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring answer call");
            return 0;
        }

        synchronized (lock)
        {
            int status = PJSIPWrapper.answerCall(callId, code, enableVideo);

            // Any nonzero wrapper status maps to -11; the status value itself reaches only the
            // log.
            if (status != 0) {
                Log.e("PJSIPWrapper", "PJSIPWrapper.answerCall: status=" + status);
                return -11;
            }

        }

        return -10;
    }

    /**
     * <p>
     * Used to register to SIP server.
     * </p>
     *
     * @throws SipException Error in SIP Manager initialization
     */
    public static void register() throws SipException
    {
        // Returns without throwing, so accountId keeps its previous value and callers see no
        // error.
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring register");
            return;
        }
        
        
        final SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        
        // Clears the shared singleton field under the class monitor; the local settings reference
        // taken above is kept, so every read below uses that earlier instance.
        synchronized (SettingsManagerImpl.class)
        {
            SettingsManagerImpl.instance = null;
        }
        String username = settings.getUserName();
        String password = settings.getPassword();
        String sipServer = settings.getSipServer();
        // Unlike the optional keys below, this read is not guarded, so any exception from it
        // propagates out of register before the account is touched.
        int port = settings.settingsStore.settings.get("settings_key_sip_port").getInt();
   
        String authUserName = "";
        // Optional setting: any failure leaves the empty string, which the normalization below
        // turns into null.
        try
        {
        	authUserName = settings.settingsStore.settings.get("settings_key_auth_user_name").value;
        }
        catch (Exception e){}
        
        String contactName = settings.getDisplayName();
        boolean allowLocalContactRewrite = false;
        // Optional setting that defaults to false; it is passed to the wrapper as the contact
        // rewrite flag.
        try
        {
        	allowLocalContactRewrite = settings.settingsStore.settings.get("settings_key_allow_contact_rewrite").getBoolean();
        }
        catch (Exception e){}

        domain = sipServer;
        userName = username;
        contactAddress = contactName;
        SipManager2.authUserName = authUserName;
        SipManager2.port = port;

        // Empty strings become null; a null contactAddress then becomes the display name on the
        // from URI, and a null authUserName makes the lock block below fall back to userName.
        if (isNullOrEmpty(contactAddress))
        {
            contactAddress = null;
        }

        if (isNullOrEmpty(SipManager2.authUserName))
        {
            SipManager2.authUserName = null;
        }

        // The registrar and proxy strings are taken before displayName is set, so only fromUriStr
        // includes the display name; the proxy is the registrar string with ";hide" appended.
        SipUri fromUri = new SipUri(userName, domain, port, "", transportParam());
        String registrarUri = fromUri.toUriString();
        String proxyUri = fromUri.toUriString() + ";hide";
        fromUri.displayName = contactAddress;
        final String fromUriStr = fromUri.toUriString();

        final String deviceId = CommonUtils.getFormattedDeviceId();
        // Wraps the formatted device id, so id abc becomes "<urn:uuid:abc>", which is passed as
        // the instance id.
        final String deviceHeader = String.format("<urn:uuid:%s>", deviceId);

        final String msg = String.format("SIP createOrModifyAccount: from=%s reguri=%s instance=%s", fromUriStr, registrarUri, deviceHeader);
        AppLogger.log.debug(msg);
        
        synchronized (lock)
        {
        	String authenticationUser = SipManager2.authUserName;
        	if(authenticationUser == null)
        	{
        		authenticationUser = SipManager2.userName;
        	}

          // The current accountId goes in as the last argument, and the returned id replaces it
          // inside the lock.
          SipManager2.accountId = PJSIPWrapper.createOrModifyAccount(
                    fromUriStr,  // from
                    registrarUri, // registrar URI
                    "*",
                    authenticationUser,   // auth name
                    password,     // password
                    proxyUri,
                    true,
                    allowLocalContactRewrite, // allow contact rewrite
                    false,
                    deviceHeader, // instance id
                    accountId);
        }

        AppLogger.log.debug("PJSIPManager createOrModifyAccount: id=" + accountId);

        // A negative id is left stored, so isRegistered stays false and makeCall refuses to call
        // until a later register succeeds.
        if (accountId < 0)
        {
            throw new SipException("PJSIPWrapper.register(): accountId=" + accountId);
        }
    }
    /**
     * <p>
     * Used to initialize SIP Manager library.
     * <p/>
     */
    public static void init(Context context) throws SipException
    {	
  		SettingsManagerImpl settings; 
   		settings = SettingsManagerImpl.getInstance();
   			
   		// Transport comes from parsing CommonUtils.getTransportCode("TLS") as an int; any
   		// exception, including one from a non-numeric code, leaves 0.
   		int transport = 0;
   		try
   		{        
        String transportStr = CommonUtils.getTransportCode("TLS");

        transport = Integer.parseInt(transportStr);
   		}
   		catch(Exception e){}

        final String infoStr = "SipService: Transport mode: " + CommonUtils.transportName(transport);
        AppLogger.log.verbose(infoStr);
 
        // Stored before the wrapper starts, so transportParam uses this value even if init later
        // throws.
        SipManager2.transport = transport;

        // Falls back to 2 when the setting cannot be read; the wrapper receives true only for the
        // value 2.
        int presencePublishMethod;
        try
        {
            presencePublishMethod = settings.settingsStore.settings.get("settings_key_sip_presence_publish_method").getInt();
        }
        catch (Exception e)
        {
            AppLogger.log.logException(e);
            presencePublishMethod = 2;
        }
        
        final boolean isDirectPushNotificationEnabled =
             settings.isPushNotificationsEnabled();

        // SRTP is always requested, and no SRV record domain is passed.
        boolean srtp = true;
		final String srvRecord = null;
        
        AppLogger.log.debug("PJSIPManager.init: transport="
                + CommonUtils.transportName(transport)
                + " ,srvRecordsDomain=" + srvRecord);

        // The listener, configuration, init and main all run under one hold of the lock; configure
        // takes it again, which Java allows because monitors are reentrant.
        synchronized (lock)
        {
            PJSIPWrapper.setListener(new SipListener());

            configure(
                    settings
                    );
            int status = PJSIPWrapper.init(
                    context,
                    transport,
                    srvRecord,
                    (presencePublishMethod == 2), /// presence publish mode
                    isDirectPushNotificationEnabled,
                    srtp);

            // On either nonzero status the SipException leaves initialized false, so the other
            // methods keep returning early.
            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.init: " + status);
            }

            status = PJSIPWrapper.main();
            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.main(): " + status);
            }

            // Set only after both init and main return 0, and inside the lock, so no locked
            // wrapper call runs in between.
            initialized = true;
        }
    }

    /**
     * <p>
     * Used to configure SIP Manager with the stored settings.
     * </p>
     *
     * @param settings Settings to apply
     */
    public static void configure(SettingsMarker settings) {
    	// The parameter must be a SettingsManagerImpl; any other SettingsMarker throws
    	// ClassCastException here.
    	SettingsManagerImpl sim = (SettingsManagerImpl)settings;
 
    	String outboundProxy = "";
   		try
   		{
   		  outboundProxy = sim.settingsStore.settings.get("settings_key_outbound_proxy").value;
   		}
   		catch (Exception e){}

        // The stored proxy is read but not applied.
        outboundProxy = null;
        AppLogger.log.debug("PJSipManager.setOutboundProxy=" + outboundProxy);
        synchronized (lock)
        {
            PJSIPWrapper.setOutboundProxy(outboundProxy);
        }
        
        /// STUN settings
        String stunServer = "";
		// The mode defaults to 1 when it cannot be read: 1 selects the SIP server, 2 keeps the
		// empty string and any other value gives null.
		int stunMode = 1;
		
   		try
   		{
   			 stunMode = sim.settingsStore.settings.get("settings_key_stun_mode").getInt();
   		}
   		catch (Exception e){}
   		
        switch(stunMode)
        {
            case 1:
                stunServer = sim.getSipServer();
                break;
            case 2:
                break;
            default:
                stunServer = null;
                break;
        }
        
        // The selected STUN server is not applied.
        stunServer = null;
        AppLogger.log.debug("PJSipManager.setStunServer=" + stunServer);
        synchronized (lock)
        {
            PJSIPWrapper.setStunServer(stunServer);
        }
        // ICE is always disabled.
        boolean isIceEnabled = false;
        AppLogger.log.debug("PJSipManager.setIceEnabled=" + isIceEnabled);
        synchronized (lock)
        {
            PJSIPWrapper.setIceEnabled(isIceEnabled);
        }

        /// TURN settings
        String turnServer = sim.getTurnServer();
        // The TURN realm, user name and password keep their hard-coded defaults whenever reading
        // the setting throws; TURN is always enabled.
        String turnRealm = "VoipTurn";
       	try
   		{
       		turnRealm = sim.settingsStore.settings.get("settings_key_turn_realm").value;
   		}
   		catch (Exception e) {}
       	
        String turnUserName = "test";
       	try
   		{
       		turnUserName = sim.settingsStore.settings.get("settings_key_turn_username").value;
   		}
   		catch (Exception e){}
       	
        String turnPassword = "1234";
       	try
   		{
       		turnPassword = sim.settingsStore.settings.get("settings_key_turn_password").value;
   		}
   		catch (Exception e){}
        
        boolean isTurnEnabled = true;
        // The password is masked as *** in the log, while the real value goes to setTurnServer.
        String messageStr = String.format("PJSipManager.setTurnServer enabled=%b,turnServer=%s,realm=%s,username=%s,password=%s",
                isTurnEnabled, turnServer, turnRealm, turnUserName, "***");
        AppLogger.log.debug(messageStr);
        synchronized (lock)
        {
            PJSIPWrapper.setTurnServer(isTurnEnabled, turnServer, turnRealm, turnUserName, turnPassword);
        }

        String appVersion;
        // If the package lookup fails, the version is empty, giving a user agent that starts
        // "Xwebphone/ (Android".
        try
        {
            final Context context = VippieApplication.appContext;
            final PackageInfo pInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        }
        catch(Exception e)
        {
           AppLogger.log.logException(e);
           appVersion = "";
        }

        // For example, versionName 2.1, release 13 and model M1 give "Xwebphone/2.1 (Android
        // 13)M1", with no space before the model.
        final String userAgent = "Xwebphone/" + appVersion
                + " (Android " + Build.VERSION.RELEASE + ')'
                + android.os.Build.MODEL;

        AppLogger.log.debug("PJSIPManager.init: userAgent=" + userAgent);
        // Called without taking the lock, unlike the other setters here.
        PJSIPWrapper.setUserAgent(userAgent);

        // tunnelStream is only logged; setTransportSecurity gets a fixed 1, then secureSignalMode,
        // then an empty string.
        int secureSignalMode = 1;
        String tunnelStream = "SRTP_OPTIONAL";

       final String securityStr =
                String.format("PJSIPManager.security transport stream encription: %s, secureSignalMode: %d",
                        tunnelStream,
                        secureSignalMode);
        AppLogger.log.debug(securityStr);
        synchronized (lock)
        {
              PJSIPWrapper.setTransportSecurity(1, secureSignalMode, "");
        }
    }

    /** Returns true when an account id has been assigned. */
    public static boolean isRegistered()
    {
        // Depends only on accountId, not on initialized, so it reflects whatever register or
        // release last stored.
        return accountId >= 0;
    }

    /** Checks if the string is null or empty. */
    public static boolean isNullOrEmpty(String val)
    {
        // No trimming is done: a string of spaces counts as non-empty.
        return (val == null || val.equals(""));
    }

    /**
     * <p>
     * Used to make call to SIP server.
     * </p>
     * <p>
     * Returns -1 if the manager is not initialized.
     * </p>
     * @param endPoint Address of call subscriber (user / number)
     * @return call ID
     * @throws SipException Account not registered or call failed
     */
    public static int makeCall(SipUri endPoint, boolean speakerMode, boolean enableVideo)
            throws SipException
    {
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring call");
            return -1;
        }
        
        // When the manager is initialized but has no valid account, this throws rather than
        // returning -1.
        if (accountId < 0)
        {
            throw new SipException("PJSIPWrapper.makeCall: Account not registered");
        }

        // Mutates the caller's SipUri, overwriting its port and transport with the registered
        // values.
        endPoint.port = port;
        endPoint.transport = transportParam();

        final String msg = String.format("PJSIPManager make call - uri: %s", endPoint);
        AppLogger.log.debug(msg);
        synchronized (lock)
        {
            int callId = PJSIPWrapper
                    .makeCall(accountId, endPoint.getUri(), speakerMode, enableVideo);
            // A negative call id becomes an exception, so any returned value is 0 or greater.
            if (callId < 0)
            {
                throw new SipException("PJSIPWrapper.makeCall: callId=" + callId);
            }

            return callId;
        }
    }

    /** Makes a call to a parking endpoint with the given replace header. */
    public static int makeCallToParking(SipUri endPoint, boolean enableVideo, String header)
            throws SipException
    {
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring call");
            return -1;
        }

        if (accountId < 0)
        {
            throw new SipException("PJSIPWrapper.makeCall: Account not registered");
        }

        // Only the transport is overwritten here; the endpoint keeps its own port, and the URI is
        // sent through toUriString rather than getUri as in makeCall.
        endPoint.transport = transportParam();

        final String msg = String.format("PJSIPManager make call - uri: %s replaceHeader:%s", endPoint, header);
        AppLogger.log.debug(msg);
        synchronized (lock)
        {
            int callId = PJSIPWrapper
                    .makeCallToParking(accountId, endPoint.toUriString(), enableVideo, header);
            if (callId < 0)
            {
                throw new SipException("PJSIPWrapper.makeCall: callId=" + callId);
            }

            return callId;
        }
    }

    /**
     * <p>
     * Used to put on hold call with given callId.
     * </p>
     * @param callId Id of call to hold
     * @param hold true: call have to be hold, false: call have to be activated
     * @throws SipException Error in SIP Manager initialization
     */
    public static void setCallHold(int callId, boolean hold)
            throws SipException
    {

        if (!initialized)
        {
            AppLogger
                    .log.warn("PJSIPManager not inited - ignoring call hold");
            return;
        }

        synchronized (lock)
        {
            // Any nonzero status is turned into a SipException that carries it.
            int status = PJSIPWrapper.setCallHold(callId, hold);
            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.setCallHold: status=" + status);
            }
        }
    }

    /**
     * <p>
     * Used to transfer call to external contact.
     * </p>
     * @param callId Id of call to transfer
     * @param endPoint Address of transfer subscriber (user / number)
     * @throws SipException Error in SIP Manager initialization
     */
    public static void transferCall(int callId, SipUri endPoint)
            throws SipException
    {
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring transfer call");
            return;
        }

        // Overwrites the endpoint's transport but, unlike makeCall, not its port.
        endPoint.transport = transportParam();

        synchronized (lock)
        {
            int status = PJSIPWrapper.transferCall(callId, endPoint.getUri());
            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.transferCall: status=" + status);
            }
        }
    }

    /**
     * <p>
     * Used to release existing call.
     * </p>
     * @throws SipException SipException Error in SIP Manager initialization
     */
    public static void hangupCall(int callId)
            throws SipException
    {
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring release call");
            return;
        }

        synchronized (lock)
        {
            // A negative id, such as the -1 makeCall returns when uninitialized, is logged and
            // ignored instead of throwing.
            if (callId >= 0)
            {
                int status = PJSIPWrapper.hangupCall(callId);
                if (status != 0)
                {
                    throw new SipException("PJSIPWrapper.makeCall: status=" + status);
                }
            } else
            {
                AppLogger.log.warn("PJSIPManager releasing call with id < 0 ignored");
            }
        }
    }

    /**
     * <p>Sends a SIP INFO message; ignored if no account is registered.
     * @param message message body
     * @param sipUri SIP URI to send to
     * @param mimeType MIME type
     * @param targetCallId call id the message belongs to
     * @throws SipException SipException Error in SIP Manager initialization
     */
    public static void sendInfo(String message, SipUri sipUri, String mimeType, String targetCallId)
            throws SipException
    {
        // Gated on isRegistered rather than initialized, so only a non-negative accountId is
        // checked here.
        if (!isRegistered())
        {
            AppLogger.log.warn("PJSIPManager not inited - send info");
            return;
        }

        // The from URI reuses the fields set by register, with contactAddress as the fourth
        // argument where register's own from URI passes an empty string.
        SipUri fromUri = new SipUri(userName, domain, port, contactAddress, transportParam());
        String from = fromUri.toUriString();

        // A one-character body is padded with a space.
        String body = message;
        // message must not be null, since length() is read; for example "x" is sent as "x " but
        // logged as 1 char.
        if (message.length() == 1)
        {
            body = message + " ";
        }

        // Mutates the caller's SipUri port and transport, as makeCall does.
        sipUri.port = port;
        sipUri.transport = transportParam();
        
        final String msg = String.format("PJSIPManager - send info - uri: %s from: %s callId: %s" +
                "message: %d char(s)" , sipUri, from, targetCallId, message.length());
        AppLogger.log.debug(msg);
        synchronized (lock)
        {
            int status = PJSIPWrapper
                    .sendInfo(accountId, body, sipUri.getUri(), from, mimeType, targetCallId);

            // The status is logged before it is checked, so a failure shows in both the log and
            // the exception.
            AppLogger.log.debug(String.format("PJSIPWrapper send info - status: %d uri: %s", status, sipUri));

            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.sendInfo: status=" + status);
            }
        }
    }

    /**
     * <p>
     * Used to deinit SIP Manager.
     * </p>
     *
     * @throws SipException SipException Error in SIP Manager initialization
     */
    public static void release() throws SipException
    {
        // Repeated calls after the first return here, so release is idempotent while initialized
        // stays false.
        if (!initialized)
        {
            AppLogger.log.verbose("PJSIPManager release ignored - already released");
            return;
        }

        // Cleared before teardown and outside the lock, so guarded methods start returning early
        // while accounts are still being removed.
        initialized = false;
        synchronized (lock)
        {
        // Pending events are dropped without a status callback; a later onMessageStatus for them
        // finds nothing to remove.
        if (!pendingTransactions.isEmpty())
        {
            StringBuilder msg = new StringBuilder("PJSIPManager there are "
                    + pendingTransactions.size() + " pending transactions. It can cause memory leaks. Track it carefully!");

            AppLogger.log.warn(msg.toString());
        }
        pendingTransactions.clear();
        }

        // Account listing and removal run outside the lock.
        int[] accountIds = PJSIPWrapper.getAccounts();

        for (int i = 0; i < accountIds.length; i++)
        {
            final int id = accountIds[i];
            if (id >= 0)
            {
                int status = PJSIPWrapper.removeAccount(id);
                if (status == 0)
                {
                    // Reset to -1 on any successful removal, whichever id was removed.
                    SipManager2.accountId = -1;
                    AppLogger.log.debug("PJSIPManager: account removed: id=" + id);
                }
                else
                {
                    AppLogger.log.debug("PJSIPManager: cannot remove account: id=" + id);
                }

            }
        }

        synchronized (lock)
        {
            // The listener is cleared before the status is checked, so it is removed even when
            // release fails and throws.
            int status = PJSIPWrapper.release();
            PJSIPWrapper.setListener(null);

            if (status != 0)
            {
                throw new SipException("PJSIPWrapper.release(): " + status);
            }
        }
    }

    public static void networkChanged()
    {
        if (!initialized)
        {
            AppLogger.log.warn("PJSIPManager not inited - ignoring networkChanged");
            return;
        }

        synchronized (lock)
        {
            // Passes accountId as it stands, including -1 when no account is registered.
            PJSIPWrapper.networkChanged(accountId);
        }
    }
    
    public static void registerAccount() throws SipException
    {
		if (!initialized)
		{
			AppLogger.log.warn("PJSIPManager not inited - ignoring register");
			return;
		}

		AppLogger.log.debug("PJSIPManager register accound id:" + accountId);
		synchronized (lock)
		{
			// Re-registers the account stored by register; the status is logged at error level
			// even when it is 0, and any nonzero status throws.
			int status = PJSIPWrapper.registerAccount(accountId);
			AppLogger.log.error("PJSIPManager register: status = " + status);
			if (status != 0)
			{
				throw new SipException("PJSIPWrapper.registerAccount: status=" + status);
			}
		}
    }


    /**
     * Wrapper callbacks for incoming messages and delivery results; it uses SipManager2's
     * appContext, lock and pendingTransactions.
     */
    public static final class SipListener implements PJSIPWrapper.Listener
    {

        public SipListener() {}

        public void onMessage(
            final String from,
            final String transactionId,
            final String message,
            final String cseq)
        {
            String body = message;

            // The first CommandHandler whose matches accepts the body consumes it and ends
            // processing, so registry order sets precedence.
            for(CommandHandler handler : CommandRegistry.handlers)
            {
                if (handler.matches(body))
                {
                    handler.handleCommand(appContext, from, body);
                    return;
                }
            }

            IEventFactory factory = null;
            EventData        event       = null;

            // Only the first group factory whose parser matches is used; if none matches, event
            // stays null and the method returns below.
            for (int i = 0; i < EventFactories.groupFactoryList.size(); i++)
            {
                factory = EventFactories.groupFactoryList.get(i);

                final BodyParser parser = factory.getSender();
                if (parser.matchesBody(body,false) )
                {
                    final SipUri fromUri = SipUri.parse(from);

                    event = factory.createEvent();

                    // A factory may decline by returning null, which drops the message before any
                    // handler sees it.
                    if (event == null)
                    {
                        return;
                    }

                    // The event is stamped as new, with direction 1 and the current time, before
                    // parseBody receives it.
                    event.timestamp = System.currentTimeMillis();
                    event.direction     = 1;
                    event.isNew= 1;

                    final String result = parser .parseBody( event, body, fromUri, false);

                    // A non-empty parse result is offered to the contact factories; the event is
                    // replaced only if one of them matches.
                    if (!TextUtils.isEmpty(result))
                    {
                        final EventData resultEvent = chooseMatchingFactory(result, event);
                        if (resultEvent != null)
                        {
                            event = resultEvent;
                        }
                    }
                    break;
                }
            }

            // Events without a subtype are dropped before any EventHandler runs.
            if (event == null || !event.hasSubType())
            {
                return;
            }

            // Every registered EventHandler receives the event, in registry order.
            for(EventHandler handler : EventHandlerRegistry.handlers)
            {
                handler.processEvent(appContext, event);
            }

            if(factory != null)
            {
                final String confId = event.confId;
                // With a confId, stored events found by the factory are merged; without one, the
                // sync and notification services are started instead.
                if(!TextUtils.isEmpty(confId))
                {
                    final List<EventData> events = factory.queryEvents(appContext.getContentResolver(), event);

                    if(events != null && !events.isEmpty())
                    {
                        // Duplicates are logged, but every match is still updated below.
                        if (events.size() > 1)
                        {
                            String log = "PJSIPManager found " + events.size() + " events with the same confId:" + confId
                                    + ". Please report this and fixme me!!";
                            AppLogger.log.error(log);
                        }

                        for (EventData eventData : events)
                        {
                            // state is only raised, never lowered; isNew is copied only
                            // onto events that are still new.
                            final int incomingStatus = event.state;
                            // For example, stored state 2 with incoming 3 becomes 3, while
                            // incoming 1 leaves it at 2.
                            if (incomingStatus > eventData.state)
                            {
                                eventData.state = incomingStatus;
                            }

                            if (eventData.isNew())
                            {
                                eventData.isNew= event.isNew;
                            }

                            // resetError runs on each matched event whether or not its state
                            // changed.
                            eventData.resetError(appContext);
                        }
                    }
                    else if(event.isIncoming())
                    {
                        // With no stored match, an incoming event resets its own error, while an
                        // outgoing one is only logged.
                        event.resetError(appContext);
                    }
                    else
                    {
                        AppLogger.log.debug("PJSIPManager ignore event:" + event);
                    }
                }
                else
                {
                    EventSyncManager.start(appContext);
                    NetworkAwareSyncManager.start(appContext);
                    NotificationService.init(appContext);
                    EventsSyncService.start(appContext);
                }
            }

        }
        
        

        /** The SIP code that ended a MESSAGE sent under confirmationId: its event takes the result. */
        public void onMessageStatus(String confirmationId, int code)
        {
            final EventData event;
            synchronized (lock)
            {
                // Removal under the lock means each stored entry is notified at most once; unknown
                // ids give null and are ignored.
                event = pendingTransactions.remove(confirmationId);
            }
            if (event != null)
            {
                // Codes 200 to 299 map to OK and all others to FAILED, so 202 is OK and 404 is
                // FAILED; the raw code is passed as well.
                EventFactories.getFactory(event.getType(), event.subType).notifyEvent(appContext, event,
                        code / 100 == 2 ? IEventFactory.Status.OK : IEventFactory.Status.FAILED, code);
            }
        }

        /**
         * Finds the result factory matching the result body and returns the event it creates, or null.
         */
        private EventData chooseMatchingFactory(String result, EventData event)
        {
            EventData resultEvent = null;
            int resultSize = EventFactories.contactFactoryList.size();
            // Scans contactFactoryList in order and stops at the first parser that matches result.
            for (int y = 0; y < resultSize; y++)
            {
                final IEventFactory resultCreator = EventFactories.contactFactoryList.get(y);
                final BodyParser     resultParser     = resultCreator.getSender();
                if (resultParser.matchesBody(result, false) )
                {
                    // copyEvent builds the result from the incoming event, then result is parsed
                    // into it with no sender URI.
                    resultEvent  = resultCreator.copyEvent(event);
                    resultParser.parseBody(resultEvent, result, null, false);
                    break;
                }
            }
            return resultEvent;
        }
    }
}

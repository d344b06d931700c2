/*
 * Keeps contact and own presence in step with a web presence service and SIP. fetchBuddyStatus
 * posts getBuddyStatus, hashes the body and writes changed presences to the primary store, then
 * re-posts a follow-up under the REFRESH_CONTACTS key, with account user data holding the date,
 * hash and expiry between runs. refreshPresence publishes the user's own status over REST and
 * queues a SIP publish. Per-URI counts make the first registered receiver subscribe over SIP and
 * the last one unsubscribe, while later receivers get the stored presence replayed. SIP presence
 * intents, listened for after onRegistering, trigger delayed getLastActive lookups that fill the
 * secondary store.
 */
package app.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.SipManager;
import unique.packagename.util.imageloader.AppImageLoader;

import app.account.AppAccountAuthenticator;
import app.contacts.ui.ContactsProvider;
import app.http.AuthFastPostHttp;
import app.http.FastPostHttp;
import app.http.HeaderPair;
import o.a.sip.PresenceInfo;
import sip.service.PresencePublishTask;
import sip.service.SipServiceManager;
import app.account2.SettingsManagerImpl;
import presence.storage.ContactsPresenceStore;
import presence.storage.DefaultPresence;
import presence.storage.PreferencesPresenceStore;
import presence.storage.PresenceStore;
import app.profile.ProfileEditor;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.profile.UserProfile;
import app.presence.UserDetails;
import app.util3.DateTimeUtils;
import app.util3.LooperExecutor;
import app.sip.registration.SipClient;
import app.sip.registration.SipObserver;

public class WebPresenceManager implements SipObserver
{
	/**
	 * Contacts-backed store that receives buddy-list results and answers getPresence.
	 */
	public PresenceStore primaryPresenceStore;
	/**
	 * Preferences-backed store filled by GetLastActiveTask and read when a later receiver for a
	 * URI needs the stored presence replayed.
	 */
	public PresenceStore secondaryPresenceStore;
	/**
	 * Runs the REST, publish and subscription jobs off the caller's thread; delayed jobs are
	 * posted under string keys.
	 */
	public LooperExecutor scheduler = new LooperExecutor();
	/**
	 * Number of registered presence receivers per URI, keyed through SipUri equality; a missing
	 * entry counts as zero.
	 */
	public Map<SipUri, Integer> subscriptionCounts = new HashMap<SipUri, Integer>();
	/**
	 * Both contacts permissions must be granted before scheduleBuddySync posts anything.
	 */
	private final static String PRESENCE_READ_PERMISSION = "android.permission.READ_CONTACTS";
	private final static String PRESENCE_WRITE_PERMISSION = "android.permission.WRITE_CONTACTS";
	/**
	 * Method names sent to /presence, also used as scheduler keys for the jobs that call them.
	 */
	private final static String REFRESH_CONTACTS = "getBuddyStatus";
	private final static String REFRESH_LA = "getLastActive";

	public Context context;
	/**
	 * Only the SIP_PRESENCE action is acted on; intents with the other registered action pass
	 * through without effect.
	 */
	public BroadcastReceiver presenceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("com.cloudphone.xwebphone.SIP_PRESENCE".equals(intent.getAction()))
			{
				String userId;
				JSONObject params;
				try
				{
					// The URI extra is reduced to its number, which becomes both the request
					// parameter and the broadcast label.
					userId = SipUri.parse(intent.getStringExtra("EXTRA_URI")).getNumber();
					params = new JSONObject();
					params.put("l", userId);
				}catch(JSONException e){
					Log.e("WebPresenceManager", "Problem sending web presence refresh action", e);
					return;
				}
				try
				{
					// The lookup runs 1000 ms later under a per-contact REFRESH_LA key. A scheduling failure
					// is only logged.
					scheduler.postReplacing((REFRESH_LA + ":" + userId).intern(), 1000, new GetLastActiveTask(WebPresenceManager.this,params,null,userId));
				}
				catch(Exception e)
				{
					Log.w("WebPresence", e);
				}
			}
		}
	};
	/**
	 * Stores are created here, but the scheduler does not run until start is called.
	 */
	public WebPresenceManager(Context context)
	{
		this.context = context;
		primaryPresenceStore = new ContactsPresenceStore(context);
		secondaryPresenceStore = new PreferencesPresenceStore(context);
	}
	/**
	 * Starts the scheduler thread; tasks scheduled before this are dropped.
	 */
	public final void start()
	{
		scheduler.requestStart();
		// Contact changes reach onContactsChanged, which schedules the buddy sync.
		ContactsProvider.getInstance().listeners.add(this);
	}

	/**
	 * Schedules the buddy status sync if the contacts permissions are granted
	 */

	public final void scheduleBuddySync()
	{
		// If either permission is missing nothing is posted, so no sync happens until a later call
		// finds both granted.
		if(context.checkCallingOrSelfPermission(PRESENCE_READ_PERMISSION) == PackageManager.PERMISSION_GRANTED &&
			context.checkCallingOrSelfPermission(PRESENCE_WRITE_PERMISSION) == PackageManager.PERMISSION_GRANTED)
		{
			// Posted with a 3000 ms delay under the same REFRESH_CONTACTS key that
			// fetchBuddyStatus uses for its five-minute follow-ups.
			scheduler.postReplacing(REFRESH_CONTACTS, 3000, new Runnable()
			{
				@Override
				public void run()
				{
					fetchBuddyStatus(WebPresenceManager.this);
				}
			});
		}
	}

	@Override
	public void onRegistered(SipClient client)
	{

	}

	@Override
	public void onClosed(SipClient client)
	{

	}

	/**
	 * Registers the receiver for SIP presence intents each time the client starts registering.
	 */
	@Override
	public void onRegistering(SipClient client)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cloudphone.xwebphone.SIP_PRESENCE");
		intentFilter.addAction("com.cloudphone.xwebphone.SIP_PRESENCE_NOTIFY");
		// Unregistering first keeps repeated registering attempts from stacking a second
		// registration of the same receiver.
		stopPresenceReceiver();
		try {
			// The IntentFilter copy constructor hands over a separate filter with the same two
			// actions.
			registerAppReceiver(context, presenceReceiver, new IntentFilter(intentFilter));
		} catch (Exception e) {
			Log.w("WebPresenceManager","Error registering presenceReceiver for presences- already registered?"+e);
		}
	}

	private static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		// From TIRAMISU the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps other apps
		// from delivering broadcasts to the receiver.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			context.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onUnregistered(SipClient client) {}

	@Override
	public void onStatusChanged(SipClient client, int newStatus, int previousStatus, String reason)
	{
		// Only a transition into 200 republishes. Leaving 200 does nothing here.
		if(previousStatus != newStatus)
		{
			// 200: the client is now registered
			if(newStatus == 200)
			{
				// With both flags false no REST call is made, and only the SIP publish from
				// refreshPresence is queued.
				refreshPresence(false, false);
			}
		}
	}

	@Override
	public void onTransportError(SipClient client) {
		//unregister the presence receiver
		stopPresenceReceiver();
	}

	/**
	 * Unregister presence receiver
	 */

	public final synchronized void  stopPresenceReceiver(){
		try {
			context.unregisterReceiver(presenceReceiver);
		} catch (Exception e) {
			Log.w("WebPresenceManager", "Unregistering presence receiver");
		}
	}

	@Override
	public void onContactsChanged()
	{
		scheduleBuddySync(); //schedules buddy-sync
	}

	/**
	 * A null URI yields DEFAULT_PRESENCE; otherwise the number is looked up in the primary store,
	 * with the timestamp passed through.
	 */
	public PresenceInfo getPresence(SipUri uri, long registrationTimestamp)
	{
		if(uri == null)
		{
			return DefaultPresence.DEFAULT_PRESENCE;
		}
		return primaryPresenceStore.getPresence(uri.getNumber(), registrationTimestamp);
	}
	/**
	 * Runs on the scheduler and only hands a PresencePublishTask to the SIP service handler, so
	 * the publish itself happens on that handler's thread.
	 */
	public static class PresenceUpdateTask implements Runnable
	{
		public int presenceStatus;
		public String presenceNote;
		public PresenceUpdateTask(int presenceStatus, String presenceNote)
		{
			this.presenceStatus = presenceStatus;
			this.presenceNote = presenceNote;
		}
		@Override
		public void run()
		{
			try
			{
				 SipServiceManager.serviceHandler.post(new PresencePublishTask(presenceStatus, presenceNote));

			}
			catch (Exception e)
			{
				Log.e("WebPresenceManager","",e);
			}
		}
	}

	/**
	 * Sends an app-wide broadcast that presence receivers registered for this label pick up.
	 */
	public final void broadcastPresenceChanged(String label, int presenceStatus, long lastUpdate)
	{
		// The action "onPresenceChanged:<label>" must match the filter built in
		// registerPresenceReceiver from uri.getNumber(), or receivers miss the broadcast.
		StringBuilder builder = new StringBuilder("onPresenceChanged").append(":").append(label);
		Intent intent = new Intent(builder.toString());
		intent.putExtra("onPresenceChangedStatusExtra", presenceStatus);
		// A zero or negative timestamp is left out, so receivers must handle a missing timestamp
		// extra.
		if(lastUpdate > 0)
		{
			intent.putExtra("onPresenceChangedTimestampExtra", lastUpdate);
		}
		context.sendBroadcast(intent);
	}

	/**
	 * publish setStatus() and setTextStatus() over REST and the presence over SIP
	 * @param doStatus whether setStatus is sent
	 * @param doTextStatus whether setTextStatus is sent
	 */

	public void refreshPresence( boolean doStatus, boolean doTextStatus)
	{
		// sets the status on web presence server with ClientStatus and TextStatus
		final UserProfile profile = ProfileManager.getCurrentProfile();
		if(doStatus)
		{
			// Status codes map as 2 to "online", 5 to "busy" and 4 to "away", and any other value,
			// for example 3, to "logged out".
			int clientStatus = profile.getPresenceStatus();
			try
			{
				JSONObject payload = new JSONObject();
				switch (clientStatus)
				{
					case 2: payload.put("s","online"); break;
					case 5:		payload.put("s","busy"); 	 break;
					case 4:		payload.put("s","away"); 	 break;
					default: payload.put("s","logged out");
				}
				// The payload is handed to SetStatusTask, which posts setStatus on the scheduler
				// thread.
				scheduler.execute(new SetStatusTask(this, payload));
			}catch(JSONException e)
			{
				Log.e("WebPresenceManager","Cannot parse json",e);
			}
		}
		if(doTextStatus)
		{
			String textStatus = profile.getPresenceText();
			try
			{
				JSONObject payload = new JSONObject();
				payload.put("ts", textStatus);
				scheduler.execute(new SetTextStatusTask(this, payload));
			}catch(Exception e)
			{
				Log.w("WebPresence", e);
			}
		}
		// Queued whatever the flags are, after any REST tasks, using the status and text re-read
		// from the profile.
		scheduler.execute(new PresenceUpdateTask(profile.getPresenceStatus(), profile.getPresenceText()));
	}

	/**
	 * Blocks on the HTTP request, so it runs on the scheduler thread. Each outcome that returns
	 * normally (no account, bad status, empty body, unchanged hash, or applied list) posts a
	 * follow-up under REFRESH_CONTACTS after 5*60000 = 300000 ms, which keeps the sync periodic.
	 */
	public static void fetchBuddyStatus(WebPresenceManager mgr)
	{
		AccountManager accountManager = AccountManager.get(mgr.context);
		Account account = AppAccountAuthenticator.getAccount(mgr.context);
		if(accountManager != null && account != null)
		{
			List<HeaderPair> headers = new ArrayList<HeaderPair>();
			// A missing value parses to false.
			boolean hasNewContacts = Boolean.parseBoolean(accountManager.getUserData(account, "has_new_contacts"));
			String lastModified = accountManager.getUserData(account, "pres_last_date");
			// The conditional header is sent only when a previous date is stored and no new
			// contacts are flagged, so flagged new contacts force a full list.
			if(!TextUtils.isEmpty(lastModified) && !hasNewContacts)
			{
				headers.add(new HeaderPair("If-Modified-Since", lastModified));
			}

			FastPostHttp.FullResponse response = mgr.postPresenceRequest(REFRESH_CONTACTS, null, headers); //blocks until server returns data-list

			/* Response Handling */

			if(response.statusCode != 200)
			{
				Log.w("WebPresenceManager", "get buddy list wrong response status:" + response.statusCode);
				// The follow-up uses the same key and a delay of 300000 ms, that is five minutes.
				mgr.scheduler.postReplacing(REFRESH_CONTACTS, 5*60000, new ErrorRetryTask(mgr));
			}
			else
			{

				// Look for the 'last-modified'-header:
				if(!TextUtils.isEmpty(response.date))
				{
					// The server date becomes the If-Modified-Since value of the next request, and
					// the new-contacts flag is cleared because the list was just fetched.
					accountManager.setUserData(account, "pres_last_date", response.date);
					accountManager.setUserData(account, "has_new_contacts", Boolean.toString(false));
				}
				// store the expiration time; if it already passed, expire in 5 minutes


				if(!TextUtils.isEmpty(response.expires) && !"-1".equals(response.expires))
				{
					try
					{
						Date expires = DateTimeUtils.parseAnyDate(response.expires);
						Date currentDate = Calendar.getInstance().getTime();
						// For example, an expiry one hour in the past is replaced by the current
						// time plus five minutes.
						if(expires.before(currentDate))
						{
							Log.w("WebPresenceManager", "Wrong expiration time. Set expiration to 5 minutes by default");
							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MINUTE, 5);
							accountManager.setUserData(account, "pres_expire", Long.toString(
								cal.getTimeInMillis()));
						}
						else
						{
							accountManager.setUserData(account, "pres_expire", Long.toString(
								expires.getTime()));
						}
					}
					catch(ParseException e)
					{
						Log.e("WebPresenceManager", "ParseException", e);
					}
				}

				boolean unchanged;
				String body = response.body; // response body with the contact presence list

				// An empty body leaves presences and the stored hash unchanged.
				if(TextUtils.isEmpty(body))
				{
					mgr.scheduler.postReplacing(REFRESH_CONTACTS, 5*60000, new EmptyHashRetryTask(mgr));
				}
				else
				{
					// The MD5 of the whole body detects a repeated list; with no stored hash, as
					// on the first run, the list always counts as changed.
					String oldHash = accountManager.getUserData(account, "presence_hash");
					String newHash = MyFirebaseMessagingService.MessagingUtils.md5Hex(body);
					unchanged = !MyFirebaseMessagingService.MessagingUtils.isEmptyString(oldHash) && oldHash.equals(newHash);

					if(unchanged)
					{
						mgr.scheduler.postReplacing(REFRESH_CONTACTS, 5*60000, new UnchangedHashRetryTask(mgr));
					}
					else
					{
						// the contact list has changed: store its hash and apply it
						accountManager.setUserData(account, "presence_hash", newHash);

						try
						{
							// Each array element becomes a UserDetails keyed by its label, and
							// with duplicate labels the last entry wins.
							JSONArray jArray = new JSONArray(body);
							String currentLogin = ProfileManager.getCurrentProfile().getLogin();
							Map<String, PresenceInfo> info = new HashMap<String, PresenceInfo>();
							int len = jArray.length();
							for(int i = 0; i < len; i++)
							{
								JSONObject jContact = jArray.getJSONObject(i);
								UserDetails details = new UserDetails(jContact);
								info.put(details.label, details);
								// The entry for the current login also updates the local profile
								// (text status, avatar timestamp, profile video) and broadcasts the
								// change.
								if(currentLogin.equals(details.label))
								{
									// The cast relies on the current profile's editor being a
									// SharedProfileEditor.
									SharedProfileEditor profileEditor = (SharedProfileEditor) ProfileManager.getCurrentProfile().edit();
									profileEditor.setPresenceText(details.presenceText);
									profileEditor.setAvatarTimestamp(details.avatarDate);

									// The video changes go into the same editor, so the single
									// commitAndBroadcast below saves them with the text and avatar
									// changes.
									mgr.updateProfileVideo(profileEditor, details);
									profileEditor.commitAndBroadcast(mgr.context);
								}
							}
							// The store is updated only after the whole array parsed; a
							// JSONException partway through stores nothing from this body.
							mgr.primaryPresenceStore.updatePresences(info);
						}catch (JSONException e){
						}
						// The follow-up for an applied list is StartTask, posted under the same
						// key with the same delay.
						mgr.scheduler.postReplacing(REFRESH_CONTACTS, 5*60000, new StartTask(mgr));
					}
				}
			}
		}
		else
		{
			// No account or AccountManager: nothing is requested and only the retry is posted.
			mgr.scheduler.postReplacing(REFRESH_CONTACTS, 5*60000, new AccountMissingRetryTask(mgr));
		}
	}

	/**
	 * Acts only when the stored video timestamp differs from the server's. It then deletes the
	 * file at the avatar URL path, drops both cached image entries and writes the new timestamp
	 * and file id into the caller's editor. Nothing is committed here, so the caller must commit.
	 */
	public final void updateProfileVideo(ProfileEditor profileEditor, UserDetails details)
	{
		UserProfile profile = ProfileManager.getCurrentProfile();
		// a changed profile video timestamp drops the cached video data

		if(profile.getProfileVideoTimestamp() != details.videoProfileLastChange )
		{
			String localVideoFileId = SettingsManagerImpl.getInstance().getUserName();
			StringBuilder builder = new StringBuilder( VippieApplication.getAppState().buildUrl(
				"avatar/video/thumbnail"));
			// For example, a user name of alice gives a thumbnail URL ending in
			// avatar/video/thumbnail/alice.
			builder.append("/").append(localVideoFileId); // avatar/video/thumbnail/<user name>
			final File downloadBackgroundVideoFile = new File(profile.getAvatarUrl()); // if things change: delete first

			if(downloadBackgroundVideoFile.exists())
			{
				downloadBackgroundVideoFile.delete();
			}
			final String thumbnailDownloadVideo = builder.toString();
			// The enlarged entry is keyed by a "file:/" prefix on the local contact video path, so
			// it must match how that image was cached.
			final String enlargedDownloadVideo = "file:/" + (new File(AvatarManager.getContactVideoPath(localVideoFileId))).getPath();
			final AppImageLoader imageLoader = AppImageLoader.getInstance();
			imageLoader.removeCachedPhoto(thumbnailDownloadVideo);
			imageLoader.removeCachedPhoto(enlargedDownloadVideo);
			long newtimeStamp = details.videoProfileLastChange;
			SharedProfileEditor sharedEditor = (SharedProfileEditor) profileEditor;
			sharedEditor.editor.putString(MyProfileEntry.PROFILE_VIDEO_TIMESTAMP.name(), Long.toString(newtimeStamp));

			// A visible presence stores the user name as the video file id; otherwise the id is
			// set to an empty string.
			if(details.presenceVisible)
			{
				sharedEditor.editor.putString(MyProfileEntry.VIDEO_FILE_ID.name(), localVideoFileId);
			}
			else
			{    // clear the video file id
				sharedEditor.editor.putString(MyProfileEntry.VIDEO_FILE_ID.name(), "");
			}

		}

	}

	/**
	 * Static form used by the task classes; it sends no extra headers.
	 */
	public static FastPostHttp.FullResponse sendPresenceRequest(WebPresenceManager mgr,String methodName, JSONObject params)
	{
		return mgr.postPresenceRequest(methodName, params, null);
	}

	/**
	 * Builds a form POST to /presence with the method name as "m" and, only when params is
	 * non-null, the JSON text as "pm". It blocks until the authenticated request returns.
	 * fetchBuddyStatus reads its status code, date, expires and body fields.
	 */
	public final FastPostHttp.FullResponse postPresenceRequest(String methodName, JSONObject params, List<HeaderPair> headers)
	{
		FastPostHttp request = new AuthFastPostHttp();
		List<NameValuePair> data = new ArrayList<NameValuePair>(1);
		data.add(new BasicNameValuePair("m", methodName));
		if(params != null)
		{
			data.add(new BasicNameValuePair("pm", params.toString()));
		}
		String url = VippieApplication.getAppState().buildUrl("/presence");
		return request.execute(data, null, url,headers);
	}

	/**
	 * Registers the receiver for "onPresenceChanged:<number>" and counts it. The first receiver
	 * queues a SIP subscribe. A later one gets the secondary store's presence broadcast at once.
	 * For example, a second receiver moves the count from 1 to 2 and triggers that broadcast,
	 * which also reaches the receivers already registered for the number.
	 */
	public void registerPresenceReceiver(Context context, SipUri uri, long timestamp, BroadcastReceiver receiver)
	{
		String debugMessage = "registerPresenceChangedReceiver on uri:" + uri;
		//register a receiver for the onPresenceChanged broadcasts of this uri
		IntentFilter intentFilter = new IntentFilter("onPresenceChanged:" + uri.getNumber());
		registerAppReceiver(context, receiver, intentFilter);

		Integer counts = subscriptionCounts.get(uri);

		int count = counts != null ? counts.intValue() : 0;
		// very first user-subscription
		if(count == 0)
		{
			scheduler.execute(new SubscriptionTask(uri, true));
			// insert first subscription for uri
			subscriptionCounts.put(uri, 1);
		}
		else
		{
			//increment ++
			subscriptionCounts.put(uri, count + 1);
			PresenceInfo info = secondaryPresenceStore.getPresence(uri.getNumber(), timestamp);
			//broadcast the stored presence
			broadcastPresenceChanged(uri.getNumber(), info.presenceStatus, info.lastUpdate);
		}
	}
	/**
	 * For example, a count of 3 drops to 2, and a count of 1 queues an unsubscribe and removes the
	 * entry. An unknown URI changes nothing beyond unregistering the receiver, and an unregistered
	 * receiver makes unregisterReceiver throw before the count is touched.
	 */
	public void unregisterPresenceReceiver(Context context, SipUri uri, BroadcastReceiver receiver)
	{
		String debugMessage = "unregisterPresenceChangedReceiver from uri:" + uri;
		context.unregisterReceiver(receiver);
		Integer uriCounts = subscriptionCounts.get(uri);
		int count = uriCounts != null ? uriCounts.intValue() : 0;
		// unsubscribe only if uri has last receiver
		if(count > 1)
		{
			subscriptionCounts.put(uri, count - 1);
		}
		else if(count == 1)
		{
			scheduler.execute(new SubscriptionTask(uri, false));
			// simply delete subscription
			subscriptionCounts.remove(uri);
		}
	}

	/**
	 * Inner job that subscribes or unsubscribes one URI over SIP; a null URI does nothing.
	 */
	public class SubscriptionTask implements Runnable{
		public SipUri uri;
		public boolean subscribe;

		public SubscriptionTask(SipUri uri, boolean subscribe)
		{
			this.uri = uri;
			this.subscribe = subscribe;
		}
		@Override
		public void run()
		{
			if(uri != null)
			{
				if(subscribe){ String.format("subscribing presence for uri: %s", uri);} else { String.format("unSubscribing presence from uri: %s", uri);}
				try
				{
					// On failure with no SIP context, a SIP registration is attempted, and its
					// TransportException is only printed.
					SipServiceManager.subscribePresence(uri, subscribe);
				}catch(Exception e)
				{
					Log.w("WebPresenceManager","Error while subscribing for presence: ",e);
					// The if has no braces, so it guards only the following try statement that
					// calls register.
					if(SipManager.sipContext == null)
					try
					{

						((SipManager) SipManager.getInstance()).register();
					}
					catch(SipClient.TransportException e2)
					{
						e2.printStackTrace();
					}
				}
			}
		}
	};
}

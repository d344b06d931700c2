/*
 * Screen for one group chat, keyed by the user part of the group address that the intent carries.
 * onCreate loads the thread from GroupChatThreadStore, or creates an empty one, and starts a fetch
 * with this activity as listener; onGroupLoaded, onThreadLoaded and onError then update the shared
 * thread, hasMedia and the header view. While resumed the activity is registered with the messages
 * manager, and onUri turns typing messages into the header's typing list. A ContentObserver on
 * this chat's notification URI applies membership, title and avatar changes. onCreate uses
 * actionBarView after super.onCreate returns, which depends on setContentLayout having assigned it
 * by then.
 */
package unique.packagename.messages;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.BaseFragmentActivity;
import app.http.HttpRequestAsyncTask;
import app.events.ui.ExtraContentFragment;
import app.events.ui.LeaveGroupListener;
import app.groupchat.info.GroupChatThreadStore;
import app.groupchat.action.NotifyConferenceAction;
import o.a.sip.SipUriListener;
import app.device.CommonUtils;

import unique.packagename.calling.CallGroupChatActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.IHttpAction;
import unique.packagename.messages.groupchat.GcUri;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.GroupChatActionBarView;

public class GroupChatActivity extends BaseFragmentActivity implements GroupChatThreadData.GroupChatThreadListener, SipUriListener {

	/**
	 * The find in onUri reads group 2 as the typing command and group 3 as the group id. For
	 * example, "x<typing_state>start</typing_state><group_id>g1</group_id>" gives "start" and
	 * "g1"; the leading (.*) allows any prefix.
	 */
	public static final Pattern TYPING_PATTERN = Pattern.compile
	("(.*)<typing_state>(.*)</typing_state><group_id>(.*)</group_id>");
	
	/**
	 * User part of the group address; used as the thread number, the avatar file name and the
	 * notification URI path segment.
	 */
	public String chatId;
	/**
	 * True when at least one member has AUDIO or VIDEO media type; set by onThreadLoaded and
	 * passed inverted to the call screen.
	 */
	public boolean hasMedia;
	
	public GroupChatActionBarView actionBarView;
	public View joinPanel;
	public GroupChatThreadData thread;
	public ExtraContentFragment fragment;
	
	public static final String[] projection;

	static {
		// The contract's projection is copied, so the replacement of the "new" column with the
		// expression "sum(new)" leaves the shared array unchanged.
		projection = Arrays.copyOf(EventsContract.ChatEvents.THREADS_PROJECTION, EventsContract.ChatEvents.THREADS_PROJECTION.length);
		for (int i = 0; i < projection.length; i++) {
			if ("new".equals(projection[i])) {
				projection[i] = "sum(new)";
			}
		}
	}
	
	@Override
	public void onGroupLoaded(GroupChatThreadData data) {
		// The previous thread is kept only to compare timestamps: avatar work runs on the first
		// load or when the new data is strictly newer.
		GroupChatThreadData previous = thread;
		thread = data;
		if (previous == null || data.getTimestamp() > previous.getTimestamp()) {
			String avatarPath =
					StorageUtils.getHiddenStoragePath("avatars/") + chatId + ".jpg";
			// downloading avatar
			if (data.isAutoEnabled()) {
				// The download runs in the background; AvatarLoadTask refreshes the header only
				// when the result is 2.
				new AvatarLoadTask().execute(chatId);
			}
			// removing avatar image and its cached version
			else {
				// When isAutoEnabled returns false, the local avatar file is deleted, its cached
				// image evicted and the header avatar reloaded.
				File avatar = new File(avatarPath);
				if (avatar.exists()) {
					avatar.delete();
				}
				refreshAvatar();
				actionBarView.loadAvatar(chatId, thread);
			}
		}
		// The header refreshes on every callback, even when the timestamp did not advance.
		actionBarView.updateHeader(chatId, thread);
		
		GroupChatMemberData.Status status = data.getOwnStatus();
	    GroupChatThreadStore.getInstance().updateThreadNumber(this, data.number, data);
        // A WAITING own status saves a join-group notification event with an empty error and a
        // zero processTimestamp.
        if (GroupChatMemberData.Status.WAITING.equals(status)) {
            EventData event = GroupChatNotificationEventData.createJoinGroup(this.chatId);
            event.error = "";
            event.processTimestamp = 0L;
            event.save(this, false);
        }
        // Rebuilds the menu, since onCreateOptionsMenu shows the call item only for a JOINED own
        // status.
        invalidateOptionsMenu();
	}
	
	@Override
	public void setContentLayout(){
		setContentView(R.layout.gc_frame);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		actionBarView = (GroupChatActionBarView)findViewById(R.id.toolbar_header_view);
	    // Tapping the header opens the info screen under "extra_gc_id", but only once chatId is
	    // set.
	    actionBarView.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	            if (chatId != null) {
	            	Context context = GroupChatActivity.this;
	            	String value = chatId;
	            	
	                Intent intent = new Intent(context, GroupChatInfoActivity.class);
	                intent.putExtra("extra_gc_id", value);
	                startActivity(intent);
	            }
	        }
	    });
	    
	    // onThreadLoaded shows or hides this panel; tapping it starts the conference call.
	    joinPanel = findViewById(R.id.join_to_conference_panel);
	    joinPanel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            startConferenceCall();
	        }
	    });
	    
	}
	
	/**
	 * Only evicts the cached image at the avatar path; callers follow it with loadAvatar to
	 * redraw.
	 */
	public final void refreshAvatar() {
		String path = StorageUtils.getHiddenStoragePath("avatars/") + chatId + ".jpg";
		AppImageLoader.getInstance().removeCachedPhoto(path);
	}
	
	public static Intent createIntent(Context context, String gcId) {
	    final Intent intent = new Intent(context, GroupChatActivity.class);
	    // "EXTRA_URI" is the key onCreate reads first, so the GcUri parcel takes precedence over
	    // the JSON string extra.
	    intent.putExtra("EXTRA_URI", new GcUri(gcId));
	    return intent;
	}
	
	@Override
	public ExtraContentFragment getFragment() {
		// Created lazily, then reused, so showBlockedBar and the bottom-bar changes always act on
		// the same instance.
		if (fragment == null) {
			fragment = new ExtraContentFragment();
		}
		return fragment;
	}
	
	public final void startConferenceCall() {
	    // The third argument is true when no member had audio or video. The notify action runs in
	    // the background, and the activity then finishes.
	    startActivity(CallGroupChatActivity.createIntent(this, chatId, !hasMedia));
	    new HttpRequestAsyncTask(this).execute(new IHttpAction[]{new NotifyConferenceAction(thread)});
	    finish();
	}

	@Override
	public void onThreadLoaded(GroupChatThreadData thread) {
		// Reset first so a null thread, or members without media, yields false; the scan stops at
		// the first AUDIO or VIDEO member.
		hasMedia = false;
        if (thread != null) {
            for (GroupChatMemberData member : thread.getMembers()) {
                if (member.mediaType.equals(GroupChatMemberData.MediaType.AUDIO)
                        || member.mediaType.equals(GroupChatMemberData.MediaType.VIDEO)) {
                    hasMedia = true;
                    break;
                }
            }
        }
        if (hasMedia) {
            // Visibility is changed only when it differs from the target.
            if (joinPanel.getVisibility() != View.VISIBLE) {
                joinPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (joinPanel.getVisibility() != View.GONE) {
                joinPanel.setVisibility(View.GONE);
            }
        }
	}

	@Override
    public void onUri(SipUri uri, String text) {
        Matcher m = TYPING_PATTERN.matcher(text);
        // find rather than matches, so the text may carry content before the tags. Messages for
        // other group ids are ignored.
        if (m.find()) {
            String typingCmd = m.group(2);
            String gcId = m.group(3);
            if (chatId.equals(gcId)) {
                GroupChatMemberData member = thread.getMember(uri.getUser());
                // Unknown senders and the own login are ignored; "start" adds the member to the
                // typing list, "stop" removes it, and any other command changes nothing.
                if (member == null || member.getMemberId().equals(ExtraContentFragment.getOwnLogin())) {
                    //nothing to do
                } else if ("start".equals(typingCmd)) {
                    actionBarView.members.add(member);
                    actionBarView.updateTypingState();
                } else if ("stop".equals(typingCmd)) {
                    actionBarView.members.remove(member);
                    actionBarView.updateTypingState();
                }
            }
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The address comes from the parcel first, then from the JSON string extra. Without
		// either, the activity calls super.onCreate and finishes.
		SipUri uri = getIntent().getParcelableExtra("EXTRA_URI");
		if ( uri == null){
			String urlJson = getIntent().getStringExtra("EXTRA_URI_STRING");
			if ( !TextUtils.isEmpty(urlJson)){
				uri = (SipUri) MessagingUtils.fromJsonOrNull(urlJson, SipUri.class);
			}
		}
		
		if ( uri == null) {
		    Toast.makeText(this, "Cannot open GroupChatData without address", Toast.LENGTH_LONG).show();
		    super.onCreate(savedInstanceState);
		    finish();
		    return;
		}
		// The user part of the address becomes the chat id used everywhere below.
		chatId = uri.getUser();
		thread = GroupChatThreadStore.getInstance().loadThreadByNumber(this, chatId);
		if (thread == null) {
		    thread = new GroupChatThreadData(chatId);
		}
        // The fetch starts before super.onCreate, with this activity receiving its callbacks.
        thread.fetch(this, true, true, this);
		
        super.onCreate(savedInstanceState);
		
		// The keyboard stays hidden on entry, and the window resizes when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // If typingStates holds a display name for this thread's number, the first member in
        // membersMap with an equal display name is shown as typing, so state already recorded by
        // the manager appears on open.
        Map<String, String> aliasMap = ((SipManager)SipManager.getInstance()).messagesManager.typingStates;
        if (thread != null) {
            String displayName = aliasMap.get(thread.number);
            if (!TextUtils.isEmpty(displayName)) {
                GroupChatMemberData targetMember = null;
                for (Map.Entry<String, GroupChatMemberData> entry : thread.membersMap.entrySet()) {
                    String memberId = entry.getKey();
                    GroupChatMemberData member = entry.getValue();
                    if (member.getDisplayName().equals(displayName)) {
                        targetMember = member;
                        break;
                    }
                }
                if (targetMember != null) {
                    actionBarView.members.add(targetMember);
                    actionBarView.updateTypingState();
                }
            }
        }
        
        actionBarView.updateHeader(chatId, thread);
		
        Uri.Builder uriBuilder = EventsContract.GroupChatNotification.CONTENT_URI.buildUpon();
        uriBuilder.appendPath(chatId);
        // notifyForDescendants is false, so only this exact chat URI triggers the observer;
        // onDestroy unregisters it.
        getContentResolver().registerContentObserver(uriBuilder.build(), false, observer);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // The call menu is inflated only when own status is JOINED; each invalidateOptionsMenu
        // call re-evaluates this.
        if (thread != null && GroupChatMemberData.Status.JOINED.equals(thread.getOwnStatus())) {
            getMenuInflater().inflate(R.menu.gc_call, menu);
        }
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(observer);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
            case R.id.gc_action_call_conference:
                startConferenceCall();
                break;
			case R.id.gc_action_messages_settings:
				if (thread != null) {
					String gcId = chatId;
					Context context = GroupChatActivity.this;
					
	                Intent intent = new Intent(context, GroupChatInfoActivity.class);
	                intent.putExtra("extra_gc_id", gcId);
	                startActivity(intent);
				}
				break;
			case R.id.action_messages_delete:
			    // delete whole conversation
			    ContentValues values = new ContentValues();
	            values.put("deleted", 1);
	            values.put("sync", 1);
			    getContentResolver().update(EventsContract.ChatEvents.CONTENT_URI, values, "number=?",
	                    new String[]{chatId});
			    break;
			case R.id.action_messages_leave:
			    // Reads the stored thread rather than the in-memory one; the leave dialog appears
			    // only when that copy's own status is JOINED, and it is stretched to full width.
			    GroupChatThreadData localThread = GroupChatThreadStore.getInstance()
			            .loadThreadByNumber(this, chatId);
			    if (localThread != null) {
			        GroupChatMemberData.Status status = localThread.getOwnStatus();
			        if (status == GroupChatMemberData.Status.JOINED) {
			            CommonUtils.createLeaveGroupDialog(this, new LeaveGroupListener(this, localThread)).show().getWindow()
                       .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			        }
			    }
			    break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onPause() {
		// Typing updates reach onUri only between onResume and onPause.
		super.onPause();
		((SipManager)SipManager.getInstance()).messagesManager.listeners.remove(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        ((SipManager)SipManager.getInstance()).messagesManager.listeners.add(this);
	}
	
	@Override
    public void onError(int errorNumber) {
        switch (errorNumber) {
        // For error 444, the thread is replaced by an empty one with the same number, marked
        // DELETED, and stored; the blocked bar is shown. Other codes are ignored.
        case 444:
            if (thread != null) {
                thread = new GroupChatThreadData(thread.number, "", "", 0L, null);
                thread.setOwnStatus(GroupChatMemberData.Status.DELETED);
                GroupChatThreadStore.getInstance().updateThreadNumber(this, thread.number, thread);
            }
            getFragment().showBlockedBar();
            invalidateOptionsMenu();
            break;
        default:
            break;
        }
    }

	/**
	 * Downloads the full-size group avatar off the main thread and redraws the header with it.
	 */
	public class AvatarLoadTask extends AsyncTask<String, Integer, Integer> {

		@Override
	    public void onPostExecute(Integer result) {
			super.onPostExecute(result);

	        if (isFinishing()){
	        	// Activity has finished before execution has completed
	            return;
	        }

	        // Only a result of 2 redraws the avatar; any other result is ignored.
	        switch (result) {
		        case 2:
		            refreshAvatar();
			        actionBarView.loadAvatar(chatId, thread);
		        	break;
		        default:
		        	break;
	        }
	    }

		@Override
		public Integer doInBackground(String... chatId) {
	        // The parameter shadows the chatId field; only its first element is used.
	        return AvatarManager.getInstance()
	        		.downloadGroupAvatar(chatId[0], AvatarManager.AvatarType.FULL_SIZE, "image");
		}
	}
	
	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, and onChange
	 * is delivered there.
	 */
	public ContentObserver observer = new NotificationObserver(new Handler());
	public class NotificationObserver extends ContentObserver {
		public NotificationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			String message = "NotificationContentObserver.onChange: " + uri;

			String subtype = uri.getQueryParameter("subtype");
			
			// Notifications without a subtype parameter are ignored. A name unknown to SubType
			// makes valueOf throw IllegalArgumentException.
			if (TextUtils.isEmpty(subtype)) {
				return;
			}
			
			// handled by the position of the subtype within SubType
			int ordinal = EventsContract.GroupChatNotification.SubType.valueOf(subtype).ordinal();
			
			// Ordinal 1 with data1 "me" marks the user LEFT and blocks input; 2, 5 and 7 mark
			// JOINED and restore the message bar; 3 sets the title from data2; 4 reloads the
			// avatar; 10 marks DELETED.
			switch (ordinal) {
			case 1:
				if (uri.getQueryParameter("data1").equals("me")) {
				    thread.setOwnStatus(GroupChatMemberData.Status.LEFT);
		            getFragment().showBlockedBar();
		            invalidateOptionsMenu();
				}
				break;
			case 2:
			case 5:
            case 7: {
                thread.setOwnStatus(GroupChatMemberData.Status.JOINED);
                ExtraContentFragment fragment = getFragment();
                fragment.messagesBottomBar.setVisibility(View.VISIBLE);
                fragment.blockedBottomBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
			    break;
            }
			case 3:
				String newName = uri.getQueryParameter("data2");
				actionBarView.title.setText(newName);
				break;
			case 4:
				refreshAvatar();
				actionBarView.loadAvatar(chatId, thread);
				break;
            case 10:
                thread.setOwnStatus(GroupChatMemberData.Status.DELETED);
                getFragment().showBlockedBar();
                invalidateOptionsMenu();
                break;
			default:
				break;
			}
		}
	}
	@Override
	public String getTitleText() {
		// Falls back to the default title when there is no thread or when MessagingUtils reports
		// its name as empty.
		if (thread != null && !MessagingUtils.isEmptyString(thread.name)){
			return thread.name;
		} else{
			return getString(R.string.gc_activity_title); 
		}
	}
	
	
}

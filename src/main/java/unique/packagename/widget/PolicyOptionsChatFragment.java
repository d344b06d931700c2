/*
 * Shows per-chat options for one conversation: counts of media, starred messages and locations,
 * mute state, chat background, blocking and saving of incoming media. onCreate reads the contact,
 * group thread, login and normalized number from the arguments and loads the Policy for that login
 * and chat type. onViewCreated binds the views, shows the policy state, gives each control a
 * listener holding this fragment and starts three count loaders filtered by number. The background
 * is picked in WallpaperChooserDialog, which reports back through onActivityResult with request
 * code 0.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import app.policy.PolicyStore;
import app.selection.WallpaperChooserDialog;
import app.util3.DateTimeUtils;
import app.chat.policy.ChatPolicyToggleListener;
import app.chat.policy.MuteToggleListener;
import app.chat.policy.OpenCustomNotificationsClickListener;
import app.chat.policy.OpenGalleryClickListener;
import app.chat.policy.OpenMapClickListener;
import app.chat.policy.OpenPersonalDetailsClickListener;
import app.chat.policy.OpenStarredMessagesClickListener;
import app.chat.policy.RequestPermissionClickListener;
import app.chat.policy.SavePolicyClickListener;

import pub.devrel.easypermissions.AppSettingsDialog;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.features.policies.Policy;
import unique.packagename.util.imageloader.AppImageLoader;
import app.device.CommonUtils;

public class PolicyOptionsChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

	/**
	 * These loader ids are switched on in onCreateLoader and onLoadFinished to pick the query and
	 * the TextView that receives its count.
	 */
	private static final int ID_MEDIA_LINKS_DOCS = 1;
	private static final int ID_STARRED_MESSAGES = 2;
	private static final int ID_RECENT_LOCATION = 3;

	/**
	 * Each query selects a single count, so the cursor has one row, and onLoadFinished reads its
	 * column 0.
	 */
	public static final String[] countProjection = { "count(events._id)" };

	public RelativeLayout mediaLinksDocsButton;
	public TextView mediaLinksDocsCount;
	public RelativeLayout personalDetailsButton;
	public TextView starredMessagesCount;
	public RelativeLayout starredMessagesButton;
	public RelativeLayout customNotificationsButton;
	public SwitchCompat muteSwitch;
	public TextView muteDateText;
	public ImageView backgroundImage;
	public LinearLayout backgroundImageButton;
	public SwitchCompat blockContactSwitch;
	public SwitchCompat saveIncomingMediaSwitch;
	public RelativeLayout recentLocationButton;
	public TextView recentLocationCount;
	public LinearLayout blockContactLayout;

	/**
	 * These are filled from the fragment arguments in onCreate. login feeds the policy lookup and
	 * number feeds the count queries, so both are null before onCreate runs.
	 */
	public String login;
	public String number;
	public Contact contact;
	public GroupChatThreadData groupChatThread;

	/**
	 * Loaded once in onCreate. The mute display reads this instance, and background changes are
	 * written to it and persisted with save().
	 */
	public Policy policy;

	public static enum ChatType {
		FREE_CHAT,
		GROUP_CHAT
	}

	/**
	 * Always FREE_CHAT here, so the GROUP_CHAT branches run only where this method is overridden.
	 */
	public ChatType getChatType() {
		return ChatType.FREE_CHAT;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results go to CommonUtils together with this fragment, which implements the
		// EasyPermissions callbacks below.
		CommonUtils.onPermissionResult(requestCode, permissions, grantResults, PolicyOptionsChatFragment.this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Any grant, whatever its request code, opens the wallpaper chooser.
		showWallpaperDialog();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// The settings dialog is shown only when CommonUtils.somePermissionPermanentlyDenied accepts
		// perms. Otherwise nothing happens.
		if (CommonUtils.somePermissionPermanentlyDenied(this, perms)) {
			Context context = getContext();
			// TextUtils.isEmpty(null) is true, so each of these four strings always comes from its
			// resource.
			String rationale = TextUtils.isEmpty(null) ? context.getString(R.string.rationale_ask_again) : null;
			String title = TextUtils.isEmpty(null) ? context.getString(R.string.title_settings_dialog) : null;
			String positiveButton = TextUtils.isEmpty(null) ? context.getString(android.R.string.ok) : null;
			String negativeButton = TextUtils.isEmpty(null) ? context.getString(android.R.string.cancel) : null;
			new AppSettingsDialog.Builder(this).setThemeResId(-1).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton)
					.setNegativeButton(negativeButton).setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build().show();
		}
	}

	/**
	 * Builds a new PolicyStore and looks the policy up again on every call, instead of returning
	 * the policy field.
	 */
	public final Policy buildPolicy() {
		final Policy.FetchValues fetchValues = buildFetchValues();
		Policy policy = new PolicyStore().getPolicyForValues(fetchValues);
		return policy;
	}

	public final Policy.FetchValues buildFetchValues() {
		Policy.FetchValues fetchValues = null;
		// The chat type sets the second FetchValues argument: 0 for a free chat and 1 for a group
		// chat, each paired with the login.
		if (getChatType() == ChatType.FREE_CHAT)
			fetchValues = new Policy.FetchValues(login, 0);
		else
			fetchValues = new Policy.FetchValues(login, 1);
		return fetchValues;
	}

	public final void updateMuteState() {
		// When unmuted, the date is hidden and the switch unchecked. When muted, muteDate is
		// formatted for the activity and the switch is checked.
		if (!policy.isMuted()) {
			muteDateText.setVisibility(View.GONE);
			muteSwitch.setChecked(false);
		}
		else {
			String muteDateString = DateTimeUtils.formatDateAndTime(getActivity(), policy.muteDate);
			muteDateText.setText(muteDateString);
			muteDateText.setVisibility(View.VISIBLE);
			muteSwitch.setChecked(true);
		}
	}

	public final void showWallpaperDialog() {
		WallpaperChooserDialog dialog = new WallpaperChooserDialog();
		Bundle args = new Bundle();
		// The chooser receives the fetch values rather than the Policy. It targets this fragment
		// with request code 0, which onActivityResult matches, and uses the tag that onAttach
		// looks up.
		args.putParcelable("policy_fetch_values", buildFetchValues());
		dialog.setArguments(args);
		dialog.setTargetFragment(PolicyOptionsChatFragment.this, 0);
		dialog.show(getActivity().getSupportFragmentManager(), "WallpaperChooserBottomDialog");
	}

	public final void loadBackground() {
		// The path comes from a freshly built policy, so a background just saved in
		// onActivityResult is the one displayed.
		String path = buildPolicy().getBackgroundImage();
		AppImageLoader.getInstance().displayImage(path, backgroundImage, AppImageLoader.transparentOptions);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 0 from the wallpaper chooser is handled: result 1 clears the
		// background and result 0 stores the chosen image. Other codes go straight to the
		// superclass.
		switch (requestCode) {
			case 0:
				switch (resultCode) {
					// background removed
					case 1:
						policy.setBackgroundImage("", true);
						policy.save();
						loadBackground();
						break;

					// background chosen
					case 0:
						// The chooser's intent is expected to carry the image as extra_uri; its
						// string form becomes the stored background path.
						Uri uri = intent.getParcelableExtra("extra_uri");
						policy.setBackgroundImage(uri.toString(), true);
						policy.save();
						loadBackground();
						break;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// When a chooser with that tag is still held by the fragment manager, as after recreation,
		// its target is pointed at this instance so results still arrive here.
		WallpaperChooserDialog dialog = (WallpaperChooserDialog) getFragmentManager().findFragmentByTag("WallpaperChooserBottomDialog");
		if (dialog != null) {
			dialog.setTargetFragment(PolicyOptionsChatFragment.this, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// getArguments must be non-null here, since all four values are read from it without a
		// check.
		contact = args.getParcelable("contact");
		groupChatThread = args.getParcelable("groupchat");
		login = args.getString("login");
		// The same normalized number is the selection argument of all three count queries.
		number = new SipUri(args.getString("number"), false).normalizedNumber; // as the chat stores it
		// The policy depends on login and chat type, so it must be built after login is read.
		policy = buildPolicy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final CursorLoader loader;
		// Each query counts free chat events for this number only. The three differ only in their
		// subtype, or star and type, filter.
		switch (id) {
			case ID_MEDIA_LINKS_DOCS:
				loader = new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI, countProjection,
						"number=? AND subtype in (2,3,6,7,4)", new String[] { number }, null);
				break;

			case ID_STARRED_MESSAGES:
				loader = new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI, countProjection,
						"number=? AND star=1 AND type in (3,4)",
						new String[] { number }, null);
				break;

			case ID_RECENT_LOCATION:
				loader = new CursorLoader(getActivity(), EventsContract.FreeChatEvents.CONTENT_URI, countProjection,
						"number=? AND subtype in (1)", new String[] { number }, null);
				break;

			default:
				// Unknown ids get no loader.
				return null;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case ID_MEDIA_LINKS_DOCS:
				// A zero count shows the "none" string, any other count shows the number, e.g. 5
				// shows "5". An empty cursor leaves the text unchanged.
				if (data.moveToFirst()) {
					int count = data.getInt(0);
					if (count == 0)
						mediaLinksDocsCount.setText(R.string.contact_info_none);
					else
						mediaLinksDocsCount.setText(String.valueOf(count));
				}
				break;

			case ID_STARRED_MESSAGES:
				// Same rule as above for the starred messages count.
				if (data.moveToFirst()) {
					int count = data.getInt(0);
					if (count == 0)
						starredMessagesCount.setText(R.string.contact_info_none);
					else
						starredMessagesCount.setText(String.valueOf(count));
				}
				break;

			case ID_RECENT_LOCATION:
				// Same rule as above for the recent locations count.
				if (data.moveToFirst()) {
					int count = data.getInt(0);
					if (count == 0)
						recentLocationCount.setText(R.string.contact_info_none);
					else
						recentLocationCount.setText(String.valueOf(count));
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		return inflater.inflate(R.layout.policy_linear_layout, container, false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//media/links/docs
		mediaLinksDocsButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_media_links_docs_button);
		mediaLinksDocsCount = (TextView) view.findViewById(R.id.contact_info_options_media_links_docs_number);

		//personal details
		personalDetailsButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_personal_details);

		//starred messages
		starredMessagesCount = (TextView) view.findViewById(R.id.contact_info_options_starred_messages_number);
		starredMessagesButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_starred_messages);

		//custom notifications
		customNotificationsButton = (RelativeLayout) view.findViewById(R.id.contact_info_options_custom_notifacations);

		//mute/unmute
		muteSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_options_mute_switch);
		muteDateText = (TextView) view.findViewById(R.id.contact_info_options_mute_date);

		//background image
		backgroundImage = (ImageView) view.findViewById(R.id.contact_info_options_background_image_image);
		backgroundImageButton = (LinearLayout) view.findViewById(R.id.contact_info_options_background_image_button);

		//block contact
		blockContactSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_block_contact_switch);

		//save incoming media
		saveIncomingMediaSwitch = (SwitchCompat) view.findViewById(R.id.contact_info_options_save_incoming_media_switch);

		//recent location
		recentLocationButton = (RelativeLayout) view.findViewById(R.id.contact_info_recent_location_button);
		recentLocationCount = (TextView) view.findViewById(R.id.contact_info_recent_location_count);

		//block contact button
		blockContactLayout = (LinearLayout) view.findViewById(R.id.contact_info_options_block_contact);

		//block contact from app
		if (contact != null) {
			Phone phone = contact.getFirstVisiblePhone();
			if (phone != null && phone.active)
				blockContactSwitch.setChecked(true);
		}

		//mute?
		updateMuteState();

		loadBackground();

		// Listeners are attached after the initial mute and block states are set, so those
		// setChecked calls do not reach them.
		mediaLinksDocsButton.setOnClickListener(new OpenGalleryClickListener(PolicyOptionsChatFragment.this));
		personalDetailsButton.setOnClickListener(new OpenPersonalDetailsClickListener(PolicyOptionsChatFragment.this));
		starredMessagesButton.setOnClickListener(new OpenStarredMessagesClickListener(PolicyOptionsChatFragment.this));
		customNotificationsButton.setOnClickListener(new OpenCustomNotificationsClickListener(PolicyOptionsChatFragment.this));
		muteSwitch.setOnCheckedChangeListener(new MuteToggleListener(PolicyOptionsChatFragment.this));
		backgroundImageButton.setOnClickListener(new RequestPermissionClickListener(PolicyOptionsChatFragment.this));
		blockContactSwitch.setOnClickListener(new SavePolicyClickListener(PolicyOptionsChatFragment.this));
		saveIncomingMediaSwitch.setOnCheckedChangeListener(new ChatPolicyToggleListener(PolicyOptionsChatFragment.this));
		recentLocationButton.setOnClickListener(new OpenMapClickListener(PolicyOptionsChatFragment.this));

		// Group chats hide personal details and blocking and show recent locations; free chats do
		// the opposite.
		if (getChatType() == ChatType.GROUP_CHAT) {
			personalDetailsButton.setVisibility(View.GONE);
			recentLocationButton.setVisibility(View.VISIBLE);
			blockContactLayout.setVisibility(View.GONE);
		}
		else {
			personalDetailsButton.setVisibility(View.VISIBLE);
			recentLocationButton.setVisibility(View.GONE);
			blockContactLayout.setVisibility(View.VISIBLE);
		}

		saveIncomingMediaSwitch.setChecked(buildPolicy().saveIncomingMedia);

		// initLoader reuses a loader already registered with the same id, so a recreated view gets
		// the existing counts instead of starting new queries.
		getLoaderManager().initLoader(ID_MEDIA_LINKS_DOCS, null, this);
		getLoaderManager().initLoader(ID_STARRED_MESSAGES, null, this);
		getLoaderManager().initLoader(ID_RECENT_LOCATION, null, this);
	}
}

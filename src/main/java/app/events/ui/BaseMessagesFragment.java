/*
 * Runs a conversation screen: a list of message rows loaded through loaders into a
 * SectionReplayAdapter, and a composer that sends text, links, files, locations, contacts and
 * voice clips. Subclasses supply the recipient type, contact, entry type provider, background and
 * text sending, while this class turns picker and camera results into EventData objects and
 * finishes each with resetError. Lifecycle registrations come in pairs that must stay matched: the
 * preference listener spans onCreate/onDestroy, the sync broadcast receiver spans
 * onResume/onPause, and the EventBus subscription spans onStart/onStop. Capture targets are kept
 * in attachmentUri and pendingVideoUri between launching an activity and reading its result in
 * onActivityResult.
 */
package app.events.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.camera.CropImageActivity;
import com.cloudphone.xwebphone.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;

import app.device.CommonUtils;
import app.base.ThemedActivity;
import app.base.TrackedListFragment;
import app.account.AppAccountAuthenticator;
import app.places.web.MarkerData;
import app.attachment.VoiceRecorder;
import app.messages.replay.adapter.SectionReplayAdapter;
import app.chat.attachment.EventEntry;
import app.cache.store.Destroyable;
import app.cache.store.ProgressCallback;
import app.events.factory.EventFactories;
import app.events.parser.LocationParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.account2.SettingsManagerImpl;
import o.a.sip.SipAudioManager;
import app.messages.picker.MessageActionPickerFragment;
import app.threads.filter.ThreadFilterMarker;
import pub.devrel.easypermissions.EasyPermissions;
import app.logging.AppLogger;

import unique.packagename.attachement.Progress;
import unique.packagename.calling.CallActivity;
import unique.packagename.contacts.vcard.CreateVcardFromContactActivity;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.FileEventData;
import unique.packagename.events.data.ImageAttachmentEventData;
import unique.packagename.events.data.LinkEventData;
import unique.packagename.events.data.LocationEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.attachment.MultiAttachmentsActivity;
import unique.packagename.messages.picker.MessageActionPickerItem;
import unique.packagename.messages.picker.MessageActionPickerTypes;
import unique.packagename.messages.widget.HorizontalEmotIconsPicker;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.DefocusableEditText;

/**
 * Base class for message list
 */
public abstract class BaseMessagesFragment extends TrackedListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ThreadFilterMarker,
        VoiceRecorder.RecorderCallback, EasyPermissions.PermissionCallbacks {

    private static final String TAG = "BaseMessagesFragment";

    /**
     * Context and action-mode item ids. With Menu.FIRST equal to 1 these come out as 8, 4 and 1,
     * and together with the literal values below every id is a distinct power of two (1 through
     * 512, plus 256 from addForwardOption). So the ids returned by the add*Option methods can be
     * OR-ed into one mask and tested with hasFlag.
     */
    private static final int CMENU_COPY = Menu.FIRST + 7;
    private static final int CMENU_DELETE = Menu.FIRST + 3;
    private static final int CMENU_DETAILS = Menu.FIRST + 0;
    private static final int CMENU_START_GC = 32;
    private static final int CMENU_STOP_GC = 16;
    private static final int CMENU_RESEND = 512;
    private static final int CMENU_SMS_RESEND = 2;
    private static final int CMENU_SHARE = 64;
    private static final int CMENU_INFO = 128;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They only
     * need to differ from each other, not from the menu ids above.
     */
    private static final int REQ_PICK_GALLERY = 0;
    private static final int REQ_PICK_CAMERA = 2;
    private static final int REQ_PICK_VIDEO = 5;
    private static final int REQ_MFORWARD_VIDEOS = 6;
    private static final int REQUEST_PICK_MAP = 8;
    private static final int REQUEST_PICK_DOCUMENT = 32;
    private static final int REQUEST_PICK_CONTACT = 31;

    private static final int REQUEST_FORWARD = 9;
    private static final int REQUEST_SHARE_VCARD = 10;

    private static final int REQ_PICK_MULTI = 3;

    /**
     * Recipient of this conversation, resolved in onCreateView before setupViews runs, because
     * setupViews reads its scheme and every send path formats it as the destination.
     */
    public SipUri sipUri;

    /**
     * Static, so it is shared by every instance of this fragment. openCamera and handleShareIntent
     * set it, and the REQ_PICK_CAMERA branch of onActivityResult reads it back.
     */
    public static Uri attachmentUri;
    /**
     * Output URI of the last video capture; null when the attachments folder could not be created
     * in openVideoCamera.
     */
    public Uri pendingVideoUri;

    public RelativeLayout syncInfoBar;

    /**
     * The "PastSynchronizationPreference" file. Any change to it makes prefsListener recompute
     * historySyncPending.
     */
    public SharedPreferences syncPrefs;

    /**
     * When true, HistoryScrollListener may start a history sync the next time the list is scrolled
     * to its top or holds fewer than 15 rows. Set from isHistorySyncNeeded and cleared once a sync
     * thread is started.
     */
    public boolean historySyncPending;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
     * listener referenced from nowhere else could be collected and stop firing.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    public ProgressBar recordProgressBar;

    /**
     * True when the list has no child views, or when its first visible child starts exactly at the
     * top edge. It does not check which adapter position that child shows; HistoryScrollListener
     * pairs it with firstVisibleItem == 0 for that.
     */
    public static boolean isListAtTop(BaseMessagesFragment fragment) {

        int itemCount = fragment.getListView().getChildCount();
        return itemCount == 0
                || (fragment.getListView().getChildAt(0).getTop() == 0);
    }

    /**
     * Reloads the conversation (loader 0), so rows stored since the last load are shown.
     */
    public static void loadMoreEvents(BaseMessagesFragment fragment) {
        // restartLoader discards loader 0's current load and starts a fresh one, and its cursor
        // then arrives in onLoadFinished.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    public ImageButton sendButton, emotButton;
    public ImageButton recordVoiceButton;
    public LinearLayout composeProgressContainer;
    public View placeholderView;
    public FrameLayout replyContainer;
    public HorizontalEmotIconsPicker emotIconsPicker;
    public EventData replyEvent;
    public MessageActionPickerFragment attachmentMenuFragment;

    public EditText messageInput;
    public View messagesLayout, bottomBar;
    public TextView recordTimeText;

    /**
     * Adapter over the loader cursor. It also owns the per-entry handlers that onProgressChanged
     * and onDestroyView reach through handlers.
     */
    public SectionReplayAdapter messageAdapter;
    public VoiceRecorder voiceRecorder = null;
    /**
     * Replaced with a new Handler in onCreateView. It drives the one-second recording ticks and
     * the delayed syncRetryTask.
     */
    public Handler uiHandler = new Handler();


    public SubmitButtonState sendStateHelper;
    public boolean emotPickerShown;
    public boolean inputFocused;

    public RelativeLayout httpInfoBar;
    public TextView httpInfoText;

    /**
     * Set in onCreateView. Its map of entry types is static, so creating a new instance does not
     * rebuild anything.
     */
    public EntryTypeCache entryTypeCache;
    public CursorContext cursorContext;

    /**
     * Position anchor for search navigation; -1 means "start from the rows on screen". Typing in
     * the search field resets it to -1.
     */
    public long searchTimestamp = -1;

    /**
     * One-shot timestamp to jump to. It is read from the launch intent in onActivityCreated and
     * consumed by the first onLoadFinished, which starts loader 1 with it.
     */
    public long jumpToTimestamp = -1;

    public ActionMode.Callback searchActionCallback = new SearchActionCallback();

    /**
     * Always resets emotPickerShown, even without refocusing. With resetKeyboardFocus true it
     * forces the keyboard up and then clears and requests focus on the input, so focus listeners
     * see a fresh gain.
     */
    public void focusComposer(boolean resetKeyboardFocus) {
        emotPickerShown = false;

        if (resetKeyboardFocus) {
            showKeyboard();
            messageInput.clearFocus();
            messageInput.requestFocus();
        }
    }

    /**
     * Joins the "data1" value of each event with newlines and no trailing separator. For example,
     * two events holding "hi" and "ok" give "hi\nok". An empty list puts an empty string on the
     * clipboard.
     */
    public final void copyMessagesToClipboard(List<EventData> events) {
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < events.size(); ++i) {
            buf.append(events.get(i).getDataValue("data1"));
            if (i < events.size() - 1) {
                buf.append("\n");
            }
        }
        cm.setText(buf.toString());
    }

    /**
     * Clones the checked positions so the loop is not disturbed if the selection changes while it
     * runs. Only entries whose value is true count, because unchecked rows can stay in the array
     * as false.
     */
    public final ArrayList<EventData> getSelectedEvents() {
        ArrayList<EventData> selectedEvents = new ArrayList<>();
        SparseBooleanArray checkedPositions = getListView().getCheckedItemPositions().clone();
        for (int i = 0; i < checkedPositions.size(); i++) {
            if (checkedPositions.valueAt(i)) {
                Cursor item = (Cursor) messageAdapter.getItem(checkedPositions.keyAt(i));
                // columns 6 and 7 hold the event type and sub type
                IEventFactory factory = EventFactories.getFactory(item.getInt(6), item.getInt(7));
                // Rows with no factory for their type and sub type are skipped, so the result can
                // be shorter than the number of checked rows.
                if (factory != null) {
                    selectedEvents.add(factory.fromCursor(item));
                }
            }
        }
        return selectedEvents;
    }

    /**
     * Handles every loader this fragment starts (0, 1, 3 and 4) the same way: the new cursor
     * replaces the adapter's cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // replaceCursor hands back the previous cursor rather than closing it, so it is closed
        // here; skipping this would leak one cursor per reload.
        final Cursor oldCursor = messageAdapter.replaceCursor(data);
        if (oldCursor != null) {
            oldCursor.close();
        }

        // jumpToTimestamp is reset to -1 right after loader 1 starts, so when loader 1's own
        // cursor comes back through this method it does not start another jump.
        if (jumpToTimestamp > -1) {
            Bundle args = new Bundle();
            args.putLong("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", jumpToTimestamp);

            getLoaderManager().initLoader(1, args, this);
            jumpToTimestamp = -1;
        }

    }

    /**
     * Builds the event through createAudioEvent, which subclasses may override; the base version
     * ignores eventType and always makes an audio attachment for the recipient. The reply is
     * attached and cleared only when an event was created, but the list scrolls to the bottom in
     * both cases.
     */
    public final void sendFileEvent(String attachmentPath, int eventType) {
        EventData fileEvent = createAudioEvent(attachmentPath, eventType);

        if (fileEvent != null) {
            fileEvent.type = getSendToType();
            fileEvent.replay = replyEvent;
            fileEvent.resetError(getActivity());

            clearReplyEvent();
        }
        scrollToBottom();
    }

    public abstract IEntryTypeProvider getEntryTypeProvider();

    public abstract void sendText(String text);

    public void startCall() {
        CallActivity.start(getActivity(), sipUri.getFormattedUri(), true);
    }

    public EventData createAudioEvent(String attachmentPath, int eventType) {
        return AudioAttachmentEventData.create(sipUri.getFormattedUri(), attachmentPath);
    }

    public abstract Contact getContact();

    public abstract int getSendToType();

    public abstract int getContentType();

    public abstract Uri getBackgroundUri();

    public void handleShareIntent(Intent intent) {
        Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (streamUri != null) {
            Activity activity = getActivity();
            String attachmentPath = "";
            Cursor cursor = null;
            try {
                cursor = activity.managedQuery(streamUri, new String[]{"_data"}, null, null, null);
                // managedQuery ties the cursor to the activity; stopManagingCursor releases that
                // tie so the explicit close below is the only close.
                activity.stopManagingCursor(cursor);
                int dataColumn = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                attachmentPath = cursor.getString(dataColumn);
                cursor.close();
            } catch (Exception e) {
                if (cursor != null) {
                    cursor.close();
                }
                Log.e("StorageUtils", "error obtaining attachment path ", e);
            }
            attachmentUri = Uri.parse(!attachmentPath.startsWith("file://")
                    ? "file://" + attachmentPath : attachmentPath);
            if (TextUtils.isEmpty(attachmentPath)) {
                attachmentUri = intent.getData();
            }
            attachmentUri.getPath();
            System.gc();

            // Crop output is 1280x768 at a 16:9 aspect, written to a timestamp-named .jpg in the
            // hidden attachments folder. onActivityResult sends that file's path with event type
            // 2.
            Intent cropIntent = new Intent(getActivity(), CropImageActivity.class);
            cropIntent.setDataAndType(attachmentUri, "image/jpeg");
            cropIntent.putExtra("outputX", 1280);
            cropIntent.putExtra("outputY", 768);
            cropIntent.putExtra("aspectX", 16);
            cropIntent.putExtra("aspectY", 9);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    StorageUtils.getHiddenStoragePath("attachments/"), EventData.createTimestampId() + ".jpg")));
            startActivityForResult(cropIntent, REQ_MFORWARD_VIDEOS);
        }

        // Handled independently of the stream extra, so an intent can both start a crop and
        // prefill the composer.
        String plainText = intent.getStringExtra("EXTRA_PLAIN_TEXT_ATTACHMENT");
        if (plainText != null) {
            messageInput.setText(plainText);
        }
    }

    /**
     * Acts as a toggle. A visible menu is dismissed; otherwise the six picker items are built and
     * the menu is shown in R.id.content_extra_fragment.
     */
    public void toggleAttachmentMenu() {
        if (attachmentMenuFragment != null && attachmentMenuFragment.isVisible()) {
            dismissExtraFragment();
        } else {
            ArrayList<MessageActionPickerItem> menuItems = new ArrayList<>(5);
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.GALLERY));
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.PHOTO));
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.VIDEO));
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.LOCATION));
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.CONTACT));
            menuItems.add(new MessageActionPickerItem(MessageActionPickerTypes.DOCUMENT));

            MessageActionPickerFragment pickerFragment = new MessageActionPickerFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("EXTRA_MENU_LIST", menuItems);
            pickerFragment.setArguments(args);
            attachmentMenuFragment = pickerFragment;
            pickerFragment.listener = new EventsOwnerHolder(this);
            // Pops any extra fragment still on the back stack first, so only one
            // "BACK_STACK_EXTRA_FRAGMENT" entry exists and dismissExtraFragment can remove it with
            // one inclusive pop.
            dismissExtraFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_extra_fragment, pickerFragment, null);
            ft.addToBackStack("BACK_STACK_EXTRA_FRAGMENT");
            ft.commit();
        }
    }

    public abstract void onInputFocusChanged(boolean hasFocus);

    /**
     * Hook with no default behaviour, called after each real focus gain or loss of the message
     * input.
     */
    public void onFocusStateChanged() {
    }

    public abstract boolean isHistorySyncNeeded();

    public abstract boolean isBroadcast();

    /**
     * Looks up the entry for the row's type and sub type (columns 6 and 7) and lets it handle the
     * click, passing the adapter's handler registered for that entry.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SectionReplayAdapter adapter = messageAdapter;
        FragmentActivity activity = getActivity();
        Cursor item = (Cursor) adapter.getItem(position);
        EventEntry entry = adapter.entryTypes.getEntry(item.getInt(6), item.getInt(7));
        entry.onItemClick(v, activity, adapter.handlers.get(entry));
    }

    /**
     * Delayed by 500 ms so a freshly delivered cursor has been laid out. The isAdded check skips
     * the jump if the fragment was detached in the meantime.
     */
    public final void scrollToBottom() {

        getListView().postDelayed(new Runnable() {

            @Override
            public void run() {

                if(isAdded()){

                    getListView().setSelection(messageAdapter.getCount());
                }

            }
        }, 500);
    }

    /**
     * Returns early when the fragment is not attached.
     */
    public void dismissExtraFragment() {
        if (!isAdded()) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager != null) {

            try {
                // Closes the open extra fragment and runs queued transactions now. An
                // IllegalStateException, for example after state is saved, is logged and ignored.
                fragmentManager.popBackStack("BACK_STACK_EXTRA_FRAGMENT",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.executePendingTransactions();
            } catch (IllegalStateException e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * The item must already be in the menu, since findItem is dereferenced directly. While the
     * menu holds at most five items the item is always shown in the action bar; from the sixth on,
     * for example at size 6, it is shown only if there is room.
     */
    public final MenuItem addMenuItem(Menu menu, int itemId, int resId) {

        MenuItem item = menu.findItem(itemId).setIcon(resId);
        int itemShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;

        if (menu.size() <= 5) {
            itemShowAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
        }

        item.setShowAsAction(itemShowAsAction);
        return item;
    }

    /**
     * Exactly one of the send and voice buttons is visible at a time.
     */
    public final void toggleSendAndVoice(boolean showSend) {
        if (showSend) {
            sendButton.setVisibility(View.VISIBLE);
            recordVoiceButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            recordVoiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one map for the whole process, in the class's static initializer. It copies
     * EventFactories.contactFactories key for key, storing each factory's DAO, and keeps the
     * factories' iteration order because it is a LinkedHashMap.
     */
    public static class EntryTypeCache {
        public static final LinkedHashMap<Integer, BaseReplayEntry> entryTypes = new LinkedHashMap<>();
        static {
            for (Map.Entry<Integer, IEventFactory> entry :
                    EventFactories.contactFactories.entrySet()) {
                entryTypes.put(entry.getKey(), entry.getValue().getEventDao());
            }
        }


    }

    /**
     * Uses toggleSoftInput with SHOW_FORCED, so the keyboard is toggled rather than only shown.
     * Failures such as a detached activity are logged and ignored.
     */
    public void showKeyboard() {
        try {
            InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception ex) {
            Log.e(TAG, "Problem showing keyboard, will not show", ex);
        }
    }


    /**
     * Layout inflated in onCreateView. Subclasses may return another layout, but setupViews
     * expects the same view ids to exist in it.
     */
    public int getLayoutId() {
        return R.layout.messages;
    }

    /**
     * Request code 7 opens the photo camera and 8 the video camera. Any other granted code does
     * nothing here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 7:
                openCamera();
                break;
            case 8:
                openVideoCamera();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // offer the app settings screen when a permission was denied permanently
        if (CommonUtils.somePermissionPermanentlyDenied(this, perms)) {
            // Each text starts null, so every isEmpty check is true and the dialog always uses the
            // resource strings and the platform OK and Cancel labels.
            Context context = getContext();
            String mRationale = null;
            String mTitle = null;
            String mPositiveButtonText = null;
            String mNegativeButtonText = null;
            if (TextUtils.isEmpty(mRationale)) {
                mRationale = context.getString(R.string.rationale_ask_again);
            }

            if (TextUtils.isEmpty(mTitle)) {
                mTitle = context.getString(R.string.title_settings_dialog);
            }

            if (TextUtils.isEmpty(mPositiveButtonText)) {
                mPositiveButtonText = context.getString(android.R.string.ok);
            }

            if (TextUtils.isEmpty(mNegativeButtonText)) {
                mNegativeButtonText = context.getString(android.R.string.cancel);
            }
            new AppSettingsDialog.Builder(this)
                    .setRationale(mRationale)
                    .setTitle(mTitle)
                    .setPositiveButton(mPositiveButtonText)
                    .setNegativeButton(mNegativeButtonText)
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
                    .build()
                    .show();
        }
    }

    /**
     * Always writes to the same "tmp_sms_img.jpg" in external storage, so each capture overwrites
     * the last. The URI is exposed through FileProvider so the camera app can write to it, and it
     * is kept in attachmentUri for onActivityResult. If no camera activity exists, the error is
     * printed and nothing is launched.
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        attachmentUri = FileProvider.getUriForFile(getActivity(),
                "com.cloudphone.xwebphone.provider",
                new File(Environment.getExternalStorageDirectory(), "tmp_sms_img.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, attachmentUri);

        try {
            startActivityForResult(intent, REQ_PICK_CAMERA);
        } catch (ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
        }
    }

    /**
     * Names the output "VID_" plus the current time in yyyyMMdd_HHmmss form, with an .mp4
     * extension, in the hidden attachments folder, creating the folder first if needed. If mkdirs
     * fails, pendingVideoUri stays null but the capture is still launched without an output
     * location.
     */
    public final void openVideoCamera() {
        String externalStorageState = Environment.getExternalStorageState();
        Uri mCapturedVideoURI = null;
        if (externalStorageState != null) {
            File mVideoFolder = new File(StorageUtils.getHiddenStoragePath("attachments/"));
            boolean exists = true;
            if (!mVideoFolder.exists()) {
                exists = mVideoFolder.mkdirs();
            }
            if (exists) {
                Date date = new Date();
                String newPicFile = new SimpleDateFormat("yyyyMMdd_HHmmss").format(date);
                File outFile = new File(mVideoFolder.getPath() + File.separator + "VID_" + newPicFile + ".mp4");
                mCapturedVideoURI = FileProvider.getUriForFile(getActivity(),
                        "com.cloudphone.xwebphone.provider",
                        outFile);
            }
        }
        pendingVideoUri = mCapturedVideoURI;
        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Tells the capture activity to stop after 10 seconds.
        videoCapture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); // in seconds
        videoCapture.putExtra(MediaStore.EXTRA_OUTPUT, pendingVideoUri);

        try {
            startActivityForResult(videoCapture, REQ_PICK_VIDEO);
        } catch (ActivityNotFoundException activityNotFoundException) {
            activityNotFoundException.printStackTrace();
        }
    }

    /**
     * Reschedules itself every second while recording, so it must be called once to start the
     * ticks. While recording, the time comes from the wall clock since startTime; otherwise
     * recordTimeSeconds is used. For example, 7 seconds gives "0:07" and progress 7*100/30 = 23.
     * At 30 seconds the text is "0:30", progress wraps to 0, and the recorder is stopped.
     */
    public final void updateRecordingProgress() {
        VoiceRecorder recorder = voiceRecorder;
        int state = recorder.state;
        // states 1 and 2 mean that recording is in progress
        boolean recording = state == 1 || state == 2;
        long seconds = recording
                ? (int) ((System.currentTimeMillis() - recorder.startTime) / 1000L)
                : recorder.recordTimeSeconds;
        int secondsPart = (int) seconds % 60;
        String secondsText = secondsPart < 10 ? "0" + secondsPart : String.valueOf(secondsPart);
        String timeText = String.format("%s:%s", seconds / 60, secondsText);
        recordProgressBar.setProgress(secondsPart * 100 / 30);
        recordTimeText.setText(timeText);

        // The next tick is posted before the 30-second check. After stopAndSave the state no
        // longer counts as recording, so that tick makes the loop end.
        if (recording) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRecordingProgress();
                }
            }, 1000);
        }

        // voice messages are limited to 30 seconds
        if (seconds >= 30) {
            composeProgressContainer.setVisibility(View.GONE);
            voiceRecorder.stopAndSave(getContext());
        }
    }

    /**
     * Everything touching the list view runs before super.onActivityCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Restores unsent composer text from the "saved_msg" entry; an empty saved value leaves
        // the input as it is.
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString("saved_msg");

            if (!TextUtils.isEmpty(saved)) {
                messageInput.setText(saved);
            }
        }

        registerForContextMenu(getListView());

        getListView().setOnTouchListener(new ClearFocusTouchListener(this));

        getListView().setOnScrollListener(new LoadMoreScrollListener(this));

        getListView().setOnScrollListener(new HistoryScrollListener(AppImageLoader.getInstance(), true, true));

        // Multiple-modal choice lets a long press start an action mode over checked rows.
        // getSelectedEvents reads those checked positions.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

        getListView().setSelector(R.drawable.messages_row_bg_selector);

        getListView().setMultiChoiceModeListener(new EventActionModeCallback(this));

        super.onActivityCreated(savedInstanceState);

        // Starts the main conversation load. Its cursor reaches onLoadFinished, which also
        // consumes jumpToTimestamp.
        getLoaderManager().initLoader(0, null, this);

        // -1 means no jump was requested.
        jumpToTimestamp = getActivity().getIntent().getLongExtra("EXTRA_JUMP_TO_POSITION_BY_TIMESTAMP", -1l);
        historySyncPending = isHistorySyncNeeded();
    }

    /**
     * Any result other than RESULT_OK returns before the switch and before super.onActivityResult,
     * so cancelled pickers leave the reply and input unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final ArrayList<Uri> uriList = new ArrayList<>();

        switch (requestCode) {
            // Both camera results go through MultiAttachmentsActivity as one-item lists, using the
            // URI saved when the capture was launched, and that activity's result arrives as
            // REQUEST_FORWARD.
            case REQ_PICK_VIDEO:
                uriList.add(pendingVideoUri);
                fwdMultiCapturedAttachments(uriList);
                break;

            case REQ_PICK_CAMERA:
                uriList.add(attachmentUri);
                fwdMultiCapturedAttachments(uriList);
                break;

            // The gallery picker returns a file path in the "path" extra, sent with event type 4.
            case REQ_PICK_GALLERY:
                sendFileEvent(data.getStringExtra("path"), 4);
                break;

            case REQ_MFORWARD_VIDEOS:
                sendFileEvent(data.getData().getPath(), 2);
                break;

            // Several picked URIs are handed on together with the recipient, send type, reply and
            // contact; the send happens in that activity.
            case REQ_PICK_MULTI:
                if (data == null) {
                    break;
                }

                ArrayList<Uri> grabbedUris = data.getParcelableArrayListExtra("multi_uris");

                startActivityForResult(MultiAttachmentsActivity.createIntent(getActivity(), grabbedUris, sipUri,
                        getSendToType(), replyEvent, getContact()),
                        REQUEST_FORWARD);

                break;

            // Builds a JSON array with one object per marker: la, lo and d come from the marker,
            // while u, n and a repeat the place details in every object. A final object holds the
            // zoom. For example, two markers give three objects, the last being {"z": zoom}.
            case REQUEST_PICK_MAP:
                Bundle b = data.getExtras();

                List<MarkerData> markers = (List<MarkerData>) b.get("intent_markers");
                float zoom = b.getFloat("intent_zoom");
                String locationName = b.getString("intent_place_name");
                String locationUrl = b.getString("intent_place_url");
                String locationAddr = b.getString("intent_place_address");

                JSONArray res = null;
                try {
                    JSONArray markerData = new JSONArray();

                    for (MarkerData marker : markers) {
                        JSONObject jo = new JSONObject();
                        jo.put("la", marker.latitude);
                        jo.put("lo", marker.longitude);
                        jo.put("d", marker.title);
                        jo.put("u", locationUrl);
                        jo.put("n", locationName);
                        jo.put("a", locationAddr);

                        markerData.put(jo);
                    }

                    JSONObject zo = new JSONObject();
                    zo.put("z", zoom);

                    markerData.put(zo);

                    res = markerData;
                    AppLogger.log.info("LocationMessage in JSON FORAMT = " + res.toString());
                } catch (JSONException ex) {
                    AppLogger.log.error("Error when creatin JSONArray from location markers", ex);
                }

                // The JSON text is UTF-8 encoded, Base64 encoded without line breaks, and wrapped
                // in the "~[LOC J:'...']" body. LocationParser then parses that body to fill the
                // event's fields.
                try {
                    String body = "~[LOC J:'"
                            + Base64.encodeToString(res.toString().getBytes("UTF-8"), Base64.NO_WRAP)
                            + "']";

                    SipFormattedUri sendTo = sipUri.getFormattedUri();

                    LocationEventData eventData = new LocationEventData(sendTo, new Date().getTime(), 0);
                    // Characters 2 to 7 of a random UUID string, which are six hex digits from its
                    // first group.
                    eventData.confId = UUID.randomUUID().toString().substring(2, 8);
                    LocationParser parser = new LocationParser();
                    parser.parseBody(eventData, body, null, false);
                    eventData.type = getSendToType();
                    eventData.replay = replyEvent;

                    // Broadcast conversations mark the event with state -2 before resetError, as
                    // the link and document paths also do.
                    if (isBroadcast()) {
                        eventData.state = -2;
                    }

                    eventData.resetError(getActivity());
                    clearReplyEvent();

                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "cannot encode JSON location to base64");
                }
                scrollToBottom();
                break;
            case REQUEST_PICK_DOCUMENT:
                // StorageUtils resolves the picked document from its content URI and MIME type. A
                // null result means it could not be read, and the user gets a failure toast
                // instead of a send.
                StorageUtils.FileInfo fi = StorageUtils.getFileInfo(getActivity(),
                        data.getData(), data.getType());
                if (fi != null) {
                    EventData fileEvent =
                            FileEventData.fromFileInfo(sipUri.getFormattedUri(), fi);
                    fileEvent.type = getSendToType();
                    fileEvent.replay = replyEvent;

                    if (isBroadcast()) {
                        fileEvent.state = -2;
                    }

                    fileEvent.resetError(getContext());
                    scrollToBottom();

                    clearReplyEvent();
                } else {
                    Toast.makeText(getActivity(),
                            R.string.share_document_failed,
                            Toast.LENGTH_LONG).show();
                }
                break;

            // The chosen contact's id (default -1) and lookup key go to the vCard activity
            // together with the recipient and reply. It finishes with REQUEST_SHARE_VCARD, which
            // clears the reply here.
            case REQUEST_PICK_CONTACT:
                Intent cnIntent = new Intent(getActivity(), CreateVcardFromContactActivity.class);
                cnIntent.putExtra("contact_id", data.getLongExtra("contact_id", -1));
                cnIntent.putExtra("contact_lookup_key", data.getStringExtra("contact_lookup_key"));
                cnIntent.putExtra("send_to", sipUri);
                cnIntent.putExtra("send_to_type", getSendToType());
                cnIntent.putExtra("replay_event_data", replyEvent);
                cnIntent.putExtra("contact", getContact());
                startActivityForResult(cnIntent, REQUEST_SHARE_VCARD);
                break;

            // Both activities were given replyEvent and send on their own, so after they return OK
            // only the local reply state is cleared.
            case REQUEST_FORWARD:
                clearReplyEvent();
                break;

            case REQUEST_SHARE_VCARD:
                clearReplyEvent();
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * All captures share REQUEST_FORWARD, so their results end in clearReplyEvent.
     */
    private void fwdMultiCapturedAttachments(final ArrayList<Uri> uriList) {
        startActivityForResult(MultiAttachmentsActivity.createIntent(getActivity(), uriList, sipUri,
                getSendToType(), replyEvent, getContact()),
                REQUEST_FORWARD);
    }

    @Override
    public void onClick(View v) {
        // Text where the URL pattern finds a match anywhere becomes a link event built here; any
        // other text goes to the subclass's sendText. The input is emptied in both cases.
        if (v == sendButton) {
            String toSend = messageInput.getText().toString();

            if (HtmlTextFormatter.URL_PATTERN.matcher(toSend).find()) {
                EventData ed = LinkEventData.create(sipUri.getFormattedUri(), toSend);
                ed.type = getSendToType();
                ed.replay = replyEvent;

                if (isBroadcast()) {
                    ed.state = -2;
                }

                ed.resetError(getActivity());
                clearReplyEvent();

            } else {
                sendText(toSend);
            }

            messageInput.setText("");

            soundOnSendClick();

            scrollToBottom();
        } else {

            // A null view routes to the onEmptyClick hook.
            if (v == null) {
                onEmptyClick();
            } else if (v == emotButton) {
                // setEmotPickerVisible(true, ...) calls focusComposer, which resets
                // emotPickerShown to false. The flag is therefore set to true only after that
                // call, so the next tap on the button refocuses the composer instead.
                if (!emotPickerShown) {
                    setEmotPickerVisible(true, false);
                    emotPickerShown = true;
                    hideKeyboard();
                } else {
                    focusComposer(true);
                }
            }
        }
    }

    public void onEmptyClick() {
    }

    /**
     * Plays only when the SIP audio settings object exists and the
     * "custom_notifications_conversation_tones" setting is on. The raw "sent_sms" sound is used,
     * with the default notification tone as fallback when no ringtone can be made from it. If the
     * raw resource URI is null, nothing plays.
     */
    private void soundOnSendClick() {

        SipAudioManager sam = ((SipManager) SipManager.getInstance()).sipSettings;
        if (sam == null || !SettingsManagerImpl.getInstance().settingsStore.settings
                .get("custom_notifications_conversation_tones").getBoolean()) {
            return;
        }
        Uri resourceUri = sam.rawResourceUri(R.raw.sent_sms);
        Ringtone ringtone = null;
        if (resourceUri != null) {
            ringtone = RingtoneManager.getRingtone(sam.context, resourceUri);
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(sam.context,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Acts only for a context menu on a list row while the fragment is visible to the user.
     * CMENU_DETAILS is consumed here, and every other id, including the two group chat ids that
     * only break, falls through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (menuInfo != null && getUserVisibleHint()) {
            switch (item.getItemId()) {
                case CMENU_STOP_GC:
                    break;

                case CMENU_START_GC:
                    break;

                case CMENU_DETAILS:
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The activity is required to be non-null here. The listener recomputes historySyncPending on
     * any key change in the sync preferences, for example when HistoryScrollListener writes
     * "EnableToSync".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        syncPrefs = ((FragmentActivity)(Objects.requireNonNull(getActivity()))).getSharedPreferences("PastSynchronizationPreference", Context.MODE_PRIVATE);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                historySyncPending = isHistorySyncNeeded();
            }
        };
        syncPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

        super.onCreate(savedInstanceState);
    }

    /**
     * The recipient is read from fragment arguments when present, otherwise from the activity's
     * intent. In both cases the parcelable "EXTRA_URI" comes first and the JSON string
     * "EXTRA_URI_STRING" is the fallback. This has to happen before setupViews, which reads
     * sipUri.scheme.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            sipUri = getArguments().getParcelable("EXTRA_URI");

            if (sipUri == null) {
                sipUri = (SipUri) MyFirebaseMessagingService.MessagingUtils.fromJsonOrNull(getArguments().getString("EXTRA_URI_STRING"), SipUri.class);
            }
        } else {
            sipUri = getActivity().getIntent().getParcelableExtra("EXTRA_URI");

            if (sipUri == null) {
                sipUri = (SipUri) MyFirebaseMessagingService.MessagingUtils.fromJsonOrNull(getActivity().getIntent().getStringExtra("EXTRA_URI_STRING"), SipUri.class);
            }
        }

        entryTypeCache = new EntryTypeCache();

        View rootView = inflater.inflate(getLayoutId(), container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        uiHandler = new Handler();


        Calendar c = Calendar.getInstance();
        // The file name is the hidden attachments path plus the current Date's toString and
        // ".wav". Going through Uri.fromFile and getPath turns it back into a plain path.
        String fileName = Uri.fromFile(new File(StorageUtils.getHiddenStoragePath("attachments/") + c.getTime() + ".wav")).getPath();

        voiceRecorder = new VoiceRecorder(fileName);
        // Registers this fragment for recorder callbacks, so the recorder created above reports to
        // this fragment.
        voiceRecorder.recorderCallback = this;

        setupViews(rootView);
        return rootView;
    }

    /**
     * Unregistering here pairs with the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        syncPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    /**
     * Removing the scroll listener first stops scroll callbacks from reaching views that are being
     * torn down. Every adapter handler, including the fallback one, is then destroyed.
     */
    @Override
    public void onDestroyView() {
        getListView().setOnScrollListener(null);
        SectionReplayAdapter adapter = messageAdapter;
        for (Destroyable handler : adapter.handlers.values()) {
            handler.destroy();
        }
        adapter.fallbackHandler.destroy();
        super.onDestroyView();
    }

    /**
     * setCursor(null) detaches the cursor the loader is resetting without closing it, since the
     * loader owns it at this point.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        messageAdapter.setCursor(null);
    }

    /**
     * Only state 1 is stopped and saved here, so a recording is not left running in the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();

        // state 1 means the recorder is recording
        if (voiceRecorder.state == 1) {
            voiceRecorder.stopAndSave(getContext());
        }

        // Must pair with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(syncStatusReceiver);
    }

    /**
     * Delivered on the main thread and only between onStart and onStop, while this fragment is
     * registered with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressChanged(Progress p) {
        final EventEntry entryType = messageAdapter.entryTypes.getEntry(p.eventType, p.mediaKind);
        // update Attachments Progresses

        boolean needUpdate = false;

        // Only a handler that also implements ProgressCallback receives the update, and only then
        // is the list redrawn.
        Destroyable handler = messageAdapter.handlers.get(entryType);
        if (handler instanceof ProgressCallback) {
            ((ProgressCallback) handler).onProgress(p);
            needUpdate = true;
        }

        if (needUpdate) {
            messageAdapter.notifyDataSetChanged();
        }

        // Media kinds 2, 3, 4 and 6 get a label; any other kind leaves the label empty. For
        // example, an upload of kind 2 at 40% for key k reads "<uploading> <photo> 40%/100% to k",
        // and a private one reads "<downloading> ... from k".
        String typeStr = "";
        switch (p.mediaKind) {
            case 2:
                typeStr = getString(R.string.att_type_photo);
                break;
            case 3:
                typeStr = getString(R.string.att_type_video);
                break;
            case 4:
                typeStr = getString(R.string.att_type_audio);
                break;
            case 6:
                typeStr = getString(R.string.att_type_file);
                break;
        }
        typeStr += " ";
        String fromTo;
        if (p.isPrivate) {
            typeStr = getString(R.string.downloading) + " " + typeStr;
            fromTo = "from";
        } else {
            typeStr = getString(R.string.uploading) + " " + typeStr;
            fromTo = "to";
        }
        httpInfoText.setText(typeStr + p.percent + "%/100% " + fromTo + " " + p.key);

        // The bar is hidden from 100% up and shown at 99% or lower, so each new progress event can
        // bring it back.
        if (p.percent > 99) {
            httpInfoBar.setVisibility(View.GONE);
        } else {
            httpInfoBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // CommonUtils receives the raw result together with this fragment, which implements
        // EasyPermissions.PermissionCallbacks and so has onPermissionsGranted and
        // onPermissionsDenied.
        CommonUtils.onPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // No background URI gives the gradient. An existing file is decoded into the background,
        // with the gradient as fallback when decoding fails. A URI whose file is missing leaves
        // the current background unchanged.
        Uri backgUri = getBackgroundUri();
        if (backgUri == null) {
            if (messagesLayout != null) {
                messagesLayout.setBackgroundResource(R.drawable.bg_gradient);
            }
        } else {
            if (new File(backgUri.getPath()).exists()) {
                try {
                    Bitmap yourSelectedImage = MediaStore.Images.Media.getBitmap(
                            getActivity().getContentResolver(), backgUri);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), yourSelectedImage);

                    if (messagesLayout != null)
                        messagesLayout.setBackgroundDrawable(bd);
                } catch (IOException e) {
                    Log.e(TAG, "setupBackgBackground ", e);

                    if (messagesLayout != null)
                        messagesLayout.setBackgroundResource(R.drawable.bg_gradient);
                }
            }
        }
        // Sync state lives in the app account's user data as the string "true". Any other value,
        // including a missing one, counts as false.
        Account account = AppAccountAuthenticator.getAccount(getActivity());
        AccountManager accountManager = AccountManager.get(getActivity());
        boolean firstTimeSyncFinished = "true".equals(accountManager.getUserData(
                account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));
        boolean syncFinished = "true".equals(accountManager.getUserData(
                account, "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED"));
        boolean syncFailed = "true".equals(accountManager.getUserData(
                account, "com.cloudphone.xwebphone.EVENTS_SYNC_FAILED"));
        // The sync bar shows only while neither the first-time sync nor a regular sync has
        // finished.
        if (!firstTimeSyncFinished && !syncFinished) {
            syncInfoBar.setVisibility(View.VISIBLE);
        } else {
            syncInfoBar.setVisibility(View.GONE);
        }

        // The failure dialog is offered only when the first-time sync never finished and the
        // failed flag is set; it is not cancelable.
        if (!firstTimeSyncFinished && syncFailed) {
            showSyncFailedDialog(accountManager, account);
        }
        // Registered on every resume and removed in onPause, so the bar only follows broadcasts
        // while the screen is in front.
        getActivity().registerReceiver(syncStatusReceiver, new IntentFilter(
                "com.cloudphone.xwebphone.EVENTS_SYNC"));

    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * True when any bit of testedFlag is set in allFlags. For example, hasFlag(6, 4) is true and
     * hasFlag(6, 1) is false.
     */
    public final boolean hasFlag(int allFlags, int testedFlag) {
        return (allFlags & testedFlag) != 0;
    }

    /**
     * Each add*Option method returns the id it stands for, or 0 when the option does not apply.
     * With a null menu it only computes that id, so it can also be used to test whether an option
     * applies. Sharing is offered only for events with a non-zero sub type.
     */
    public int addShareOption(Menu menu, EventData eventData) {
        int itemId = 0;
        if (eventData.subType != 0) {
            itemId = CMENU_SHARE;
            if (menu != null) {

                menu.add(0, itemId, 0, getString(R.string.contact_info_share));
                addMenuItem(menu, itemId, R.drawable.ic_share);
            }
        }

        return itemId;
    }

    public int addInfoOption(Menu menu, EventData eventData) {
        int itemId = 0;
        // Offered only for an outgoing event while exactly one row is checked. getSelectedEvents
        // builds an EventData for every checked row to count them.
        if (!eventData.isIncoming() && getSelectedEvents().size() == 1) {
            itemId = CMENU_INFO;
            if (menu != null) {
                menu.add(0, itemId, 0, R.string.messages_menu_info_label);
                addMenuItem(menu, itemId, R.drawable.ic_info);
            }

        }

        return itemId;
    }

    /**
     * Delete always applies, so the id is returned whether or not a menu was given.
     */
    public int addDeleteOption(Menu menu) {
        int itemId = CMENU_DELETE;
        if (menu != null) {
            menu.add(0, itemId, 0, R.string.menu_delete);
            addMenuItem(menu, itemId, R.drawable.ic_delete);
        }

        return itemId;
    }

    /**
     * Starred events get the start id with the "off" icon; any other event gets the stop id with
     * the starred icon. Both items use the same label, and the returned id is never 0.
     */
    public int addStartGcOption(Menu menu, EventData eventData) {
        int itemId = CMENU_START_GC;
        if (eventData.isStar()) {
            if (menu != null) {
                menu.add(0, itemId, 0, R.string.button_start_gc);
                addMenuItem(menu, itemId, R.drawable.ic_starred_message_off);
            }
        } else {
            if (menu != null) {
                menu.add(0, CMENU_STOP_GC, 0, R.string.button_start_gc);
                addMenuItem(menu, CMENU_STOP_GC, R.drawable.ic_starred_message);
            }

            itemId = CMENU_STOP_GC;
        }
        return itemId;
    }


    public int addCopyOption(Menu menu, EventData selectedEvent) {
        int itemId = 0;

        // The reverse of addShareOption's check: events with sub type 0 can be copied, so any one
        // event gets either copy or share, never both.
        if (selectedEvent.subType == 0) {
            itemId = CMENU_COPY;
            if (menu != null) {
                menu.add(0, itemId, 0, R.string.menu_copy_to_clipboard);
                addMenuItem(menu, itemId, R.drawable.ic_copy);
            }
        }
        return itemId;
    }

    public int addResendOption(Menu menu) {
        int itemId = CMENU_RESEND;
        if (menu != null) {
            menu.add(0, itemId, 0, R.string.menu_resend);
            addMenuItem(menu, itemId, R.drawable.ic_replay);
        }

        return itemId;
    }

    /**
     * SMS resend applies only to an outgoing event that has an error and is of type 3 or 4;
     * otherwise 0 is returned.
     */
    public int addSmsResendOption(Menu menu, EventData ed) {
        boolean sms = false;

        if (ed.hasError() && !ed.isIncoming()) {
            int type = ed.getType();
            sms = type == 3 || type == 4;
        }

        int itemId = CMENU_SMS_RESEND;
        if (sms) {
            if (menu != null) {
                menu.add(0, itemId, 0, R.string.menu_resend);
                addMenuItem(menu, itemId, R.drawable.ic_action_notification_sms_failed);
            }
        } else {
            itemId = 0;
        }
        return itemId;
    }

    public int addForwardOption(Menu menu) {
        // Menu.FIRST << 8 is 1 << 8 = 256, which keeps forward clear of the other power-of-two
        // ids.
        int itemId = Menu.FIRST << 8;
        if (menu != null) {
            menu.add(0, itemId, 0, R.string.menu_forward);
            addMenuItem(menu, itemId, R.drawable.ic_forward);
        }

        return itemId;
    }

    /**
     * Non-image events get a failure toast. For an image, the local file, remote file, local
     * thumbnail and remote thumbnail paths are tried in that order, and the first that exists is
     * shared through FileProvider with the image's MIME type. If none exists, the method returns
     * without showing anything.
     */
    public void shareImage(EventData eventData) {
        ImageAttachmentEventData imageData;
        if (eventData instanceof ImageAttachmentEventData) {
            imageData = (ImageAttachmentEventData) eventData;
        } else {
            imageData = null;
        }

        if (imageData != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] paths = {
                    imageData.getLocalFilePath(),
                    imageData.getRemoteFilePath(),
                    imageData.getLocalThumbPath(),
                    imageData.getRemoteThumbPath()
            };
            // share the first of the image's files that exists
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                            "com.cloudphone.xwebphone.provider", file));
                    intent.setType(imageData.getMimeType());
                    startActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_quit)));
                    return;
                }
            }
            return;
        }
        Toast.makeText(getActivity(), getString(R.string.share_document_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Also hides the reply bar, so the reply state and what the user sees stay in step.
     */
    public void clearReplyEvent() {

        replyEvent = null;
        replyContainer.setVisibility(View.GONE);
    }

    @Override
    public String getTitle(Context context) {
        return "";
    }

    /**
     * A true first argument shows the picker, hides the keyboard and resets emotPickerShown via
     * focusComposer(false). A false first argument hides the picker and, when showKeyboard is
     * true, raises the keyboard and refocuses the input.
     */
    public final void setEmotPickerVisible(boolean forceClose, boolean showKeyboard) {

        emotIconsPicker.setVisibility(forceClose ? View.VISIBLE : View.GONE);

        if (forceClose) {
            hideKeyboard();
            focusComposer(false);
        } else if (showKeyboard) {
            showKeyboard();

            messageInput.clearFocus();
            messageInput.requestFocus();
        }
    }

    public void setupViews(View root) {

        messagesLayout = root.findViewById(R.id.messages_layout);

        bottomBar = (RelativeLayout) root.findViewById(R.id.messages_bottom_bar);
        messageInput = (DefocusableEditText) root.findViewById(R.id.edt_message_content);
        replyContainer = (FrameLayout) root.findViewById(R.id.replay_component);
        replyContainer.setVisibility(View.GONE);
        sendButton = (ImageButton) root.findViewById(R.id.btn_message_send);
        sendButton.setOnClickListener(this);
        emotButton = ((ImageButton) root.findViewById(R.id.btn_messages_pico_candy));
        emotButton.setOnClickListener(this);

        bottomBar = root.findViewById(R.id.main_panel);

        // The send button state follows the message input's text. updateSubmitState is called once
        // so the button is right before any typing happens.
        sendStateHelper = new SubmitButtonState(sendButton);
        messageInput.addTextChangedListener(sendStateHelper.watcher);
        sendStateHelper.editTexts.add(messageInput);
        sendStateHelper.updateSubmitState();

        cursorContext = new CursorContext(null, R.color.yellow);
        // The adapter's cursor stays empty until loader 0 delivers in onLoadFinished.
        messageAdapter = new SectionReplayAdapter(getActivity(), getEntryTypeProvider(), cursorContext);
        messageAdapter.headerListener = new LoaderCallbackHolder(this);
        setListAdapter(messageAdapter);

        // inputFocused records the last state, so the subclass hook and onFocusStateChanged run
        // only on real transitions, not on repeated events with the same focus value.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!inputFocused && hasFocus) {
                    inputFocused = true;
                    onInputFocusChanged(true);
                    focusComposer(false);
                    onFocusStateChanged();
                } else if (inputFocused && !hasFocus) {
                    inputFocused = false;
                    onInputFocusChanged(false);
                    onFocusStateChanged();
                }
            }
        });
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusComposer(false);
            }
        });
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's Send and Done actions reuse the send button's click path,
                // including the URL check and input clearing.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });

        recordVoiceButton = (ImageButton) root.findViewById(R.id.btn_message_rec_voice);
        // Press and hold records; releasing sends. downX is saved on press so the release can
        // measure the horizontal slide.
        recordVoiceButton.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            boolean isRecordingStarted = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        String[] perms = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        // Recording needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. Without
                        // them the permissions are requested with code 9 and nothing is recorded
                        // on this press.
                        if (CommonUtils.hasPermissions(getActivity(), perms)) {
                            isRecordingStarted = true;
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                AudioManager audioManager = (AudioManager) getActivity()
                                        .getSystemService(Context.AUDIO_SERVICE);
                                // Recording starts only while the audio mode is MODE_NORMAL, so it
                                // does not start during a call or another mode that holds the
                                // microphone.
                                if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                                    composeProgressContainer.setVisibility(View.VISIBLE);
                                    voiceRecorder.start();
                                    updateRecordingProgress();
                                } else {
                                    Toast.makeText(getActivity(),
                                            getActivity().getString(R.string.microphone_used_by_other_application),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                composeProgressContainer.setVisibility(View.GONE);
                                Toast.makeText(getActivity(),
                                        getResources().getString(R.string.insert_sd_card),
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            CommonUtils.requestPermissions(getActivity(),
                                    "We require Microphone and Storage Permissions.", 9, perms);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The recorder is always stopped and saved on release or cancel. The file
                        // is sent only on ACTION_UP, with a slide of more than -500 px and a
                        // recorded length above 0 seconds. For example, pressing at x=600 and
                        // releasing at x=50 gives -550, so the clip is not sent.
                        if (isRecordingStarted) {
                            isRecordingStarted = false;
                            float upX = event.getX();

                            float deltaX = upX - downX;

                            composeProgressContainer.setVisibility(View.GONE);
                            voiceRecorder.stopAndSave(getContext());

                            // sliding more than 500 px to the left, or a cancelled gesture, discards the recording
                            if (deltaX > -500 && event.getAction() == MotionEvent.ACTION_UP) {
                                if (voiceRecorder.recordTimeSeconds > 0) {
                                    sendFileEvent(voiceRecorder.outputFile.getAbsolutePath(), 4);
                                }
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        // The "gc" scheme always shows the send button. For other recipients the voice button
        // shows while the input is empty, and a watcher switches to send as soon as text is typed.
        if ("gc".equals(sipUri.scheme)) {
            toggleSendAndVoice(true);
        } else {
            toggleSendAndVoice(false);
            messageInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 0) {
                        toggleSendAndVoice(false);
                    } else {
                        toggleSendAndVoice(true);
                    }
                }

            });
        }

        composeProgressContainer = (LinearLayout) root.findViewById(R.id.msg_compose_progress_container);

        recordTimeText = (TextView) root.findViewById(R.id.msg_compose_rec_time);
        recordProgressBar = (ProgressBar) root.findViewById(R.id.msg_compose_rec_progress_bar);
        recordProgressBar.setProgress(40);

        emotIconsPicker = (HorizontalEmotIconsPicker) root.findViewById(R.id.emot_icons_picker);
        emotIconsPicker.setEmotIconPickedListener(this);

        syncInfoBar = (RelativeLayout) root.findViewById(R.id.info_bar);
        httpInfoBar = (RelativeLayout) root.findViewById(R.id.http_info_bar);
        httpInfoText = (TextView) root.findViewById(R.id.http_info_text);

    }

    /**
     * Pauses image loading while the list scrolls or flings, and can start a history sync when the
     * user reaches the top.
     */
    public class HistoryScrollListener extends PauseOnScrollListener {
        public final BaseMessagesFragment owner = BaseMessagesFragment.this;

        public HistoryScrollListener(ImageLoader imageLoader,
                                     boolean pauseOnScroll, boolean pauseOnFling) {
            super(imageLoader, pauseOnScroll, pauseOnFling);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            if (historySyncPending) {
                // A sync is considered when the first row is at the top edge, or when the adapter
                // holds between 1 and 14 rows, which cannot fill a screen to scroll.
                if ((firstVisibleItem == 0 && isListAtTop(BaseMessagesFragment.this))
                        || (messageAdapter.getCount() != 0
                        && messageAdapter.getCount() < 15)) {
                    Account account = AppAccountAuthenticator
                            .getAccount(getActivity());
                    AccountManager accountManager = AccountManager.get(getActivity());
                    boolean firstTimeSyncFinished = "true".equals(accountManager
                            .getUserData(account,
                                    "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));
                    boolean syncFinished = "true".equals(accountManager.getUserData(account,
                            "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED"));
                    // Starts only when both the first-time sync and the last sync have finished,
                    // so two syncs do not overlap.
                    if (firstTimeSyncFinished && syncFinished) {
                        SharedPreferences settingsPrefs = Objects.requireNonNull(getActivity())
                                .getSharedPreferences(
                                        "PastSynchronizationPreference", Context.MODE_PRIVATE);
                        // syncRetryTask runs 10 seconds later. "EnableToSync" is set false and
                        // historySyncPending is cleared before the thread starts, so further
                        // scroll events do not start a second sync thread.
                        uiHandler.postDelayed(syncRetryTask, 10000);
                        settingsPrefs.edit()
                                .putBoolean("EnableToSync",
                                        false).apply();
                        historySyncPending = false;
                        new Thread(new SyncRunnable(this)).start();
                    }
                }
            }
        }

    }

    /**
     * Action mode for searching the conversation. Typing updates cursorContext.query for the
     * adapter, and the prev and next buttons restart a search loader around an anchor timestamp.
     */
    public class SearchActionCallback implements ActionMode.Callback {
        public EditText searchInput;

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            return navigateSearch(item.getItemId());
        }

        public boolean navigateSearch(int menuId) {
            Bundle args;
            switch (menuId) {
                // Without a query the user gets a toast and the action still counts as handled.
                // With no anchor, prev uses column 8 of the last visible row as its timestamp and
                // starts loader 4.
                case R.id.menu_search_prev:
                    String searchText = cursorContext.query;

                    if (TextUtils.isEmpty(searchText)) {
                        Toast.makeText(getContext(),
                                getText(R.string.messages_search_highlight_error),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }

                    args = new Bundle();
                    if (searchTimestamp >= 0) {
                        args.putLong("EXTRA_SEARCH_TIMESTAMP", searchTimestamp);
                    } else {

                        int topPosition = getListView().getLastVisiblePosition();
                        args.putLong(
                                "EXTRA_SEARCH_TIMESTAMP",
                                ((Cursor) getListAdapter().getItem(topPosition)).getLong(
                                        8));
                    }
                    args.putString("EXTRA_SEARCH_TEXT", searchText);

                    getLoaderManager().restartLoader(4, args,
                            BaseMessagesFragment.this);
                    return true;
                // Same as prev, but the anchor is the first visible row and the loader id is 3.
                // The result replaces the adapter cursor in onLoadFinished.
                case R.id.menu_search_next:
                    String searchText2 = cursorContext.query;

                    if (TextUtils.isEmpty(searchText2)) {
                        Toast.makeText(getContext(),
                                getText(R.string.messages_search_highlight_error),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }

                    args = new Bundle();
                    if (searchTimestamp >= 0) {
                        args.putLong("EXTRA_SEARCH_TIMESTAMP", searchTimestamp);
                    } else {

                        int topPosition = getListView()
                                .getFirstVisiblePosition();
                        args.putLong(
                                "EXTRA_SEARCH_TIMESTAMP",
                                ((Cursor) getListAdapter().getItem(topPosition)).getLong(
                                        8));
                    }
                    args.putString("EXTRA_SEARCH_TEXT", searchText2);

                    getLoaderManager().restartLoader(3, args,
                            BaseMessagesFragment.this);
                    return true;
                default:
                    return false;

            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            View root = LayoutInflater.from(getActivity()).inflate(
                    R.layout.messages_search_cab_layout, null);
            mode.setCustomView(root);

            searchInput = (EditText) root.findViewById(R.id.menu_search_item);
            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A changed query drops the anchor, so the next navigation starts from the
                    // rows on screen. The adapter is redrawn so it can use the new query.
                    searchTimestamp = -1;
                    cursorContext.query = s.toString();
                    messageAdapter.notifyDataSetChanged();
                }
            });

            // The custom view's buttons carry the same ids as the menu items, so they pass their
            // view id straight to navigateSearch.
            View next = root.findViewById(R.id.menu_search_prev);
            next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigateSearch(v.getId());
                }
            });

            next = root.findViewById(R.id.menu_search_next);
            next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    navigateSearch(v.getId());
                }
            });

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            searchInput.requestFocus();
            // Focus is requested again after 200 ms through FocusRunnable, once the custom view
            // has been laid out.
            new Handler().postDelayed(new FocusRunnable(searchInput), 200);
            return true;
        }

        /**
         * Clearing the query and redrawing leaves the list without the search query once search
         * mode ends.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            searchInput.clearFocus();
            ThemedActivity.hideKeyboard(getActivity());
            cursorContext.query = null;
            messageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Posted by HistoryScrollListener 10 seconds after it starts a sync.
     */
    public Runnable syncRetryTask = new EnableSyncTask(this);

    /**
     * Reacts to the "EVENTS_SYNC" broadcast registered in onResume: "STARTED" shows the sync bar
     * and "FINISHED" hides it.
     */
    public BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String EventsSyncInfo = intent.getStringExtra("com.cloudphone.xwebphone.EVENTS_SYNC");

            if ("com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED".equals(EventsSyncInfo)) {
                syncInfoBar.setVisibility(View.GONE);
                Account account = AppAccountAuthenticator.getAccount(getActivity());
                AccountManager accountManager = AccountManager.get(getActivity());
                // Here any non-empty stored value counts as finished, unlike onResume and
                // HistoryScrollListener, which require the string "true".
                boolean syncFirstTimeFinished = !TextUtils.isEmpty(
                        accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));

                if (!syncFirstTimeFinished) {
                    showSyncFailedDialog(accountManager, account);
                }
            }
            if ("com.cloudphone.xwebphone.EVENTS_SYNC_STARTED".equals(EventsSyncInfo)) {
                syncInfoBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The dialog cannot be dismissed with back or an outside tap. The user must either retry
     * through ConfirmClickListener or cancel through SyncDisableListener, which receives the
     * account and its manager.
     */
    public final void showSyncFailedDialog(final AccountManager accountManager,
                                           final Account account) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setMessage(
                R.string.history_sync_fail_message);
        builder.setPositiveButton(
                R.string.history_sync_failed_retry,
                new ConfirmClickListener(this));
        builder.setNegativeButton(android.R.string.cancel,
                new SyncDisableListener(accountManager, account));
        builder.setCancelable(false);
        builder.create().show();
    }
}

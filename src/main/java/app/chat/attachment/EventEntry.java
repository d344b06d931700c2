/*
 * Builds and binds chat-list rows for events read from a Cursor. inflateRow picks a layout from
 * the ViewMode and cursor column 12, fills a ViewHolder and stores it as the view's tag. bindView
 * later reads that tag, turns the current cursor row into an EventData through the factory for its
 * type and subtype, and fills the date, sending state, star and an optional reply preview. Names
 * and avatars arrive asynchronously: setupAvatar asks contactLookup for the contact,
 * HolderContactCallback drops answers for holders that were rebound meanwhile, and refreshPhoto
 * then sets the name and photo. The lazily created dateFormat is shared by every row bound through
 * one instance.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.BackgroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.contacts.ui.ContactCallback;
import app.contacts.ui.ContactsDao;
import app.cache.store.Destroyable;
import app.events.factory.EventFactories;
import app.messages.replay.entry.BaseReplayEntry;
import app.events.ui.CursorContext;
import app.account2.SettingsManagerImpl;
import app.util3.DateTimeUtils;
import app.device.CommonUtils;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.entry.IEntryTypeProvider.ViewMode;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.SendingProgressImageView;

/**
 * Base row binder; FileEntry overrides createViewHolder, newView, bindView and onItemClick to add
 * its own views and tap handling.
 */
public class EventEntry {
    private static final String TAG = "EventEntry";
    /**
     * Created on first use by bindDate through createDateFormat, then reused for every later row
     * bound by this instance.
     */
    public SimpleDateFormat dateFormat;
    public Listener listener;

    /**
     * Used by requestContact for the asynchronous contact query; defaults to the lookup held in
     * CommonUtils.
     */
    public ContactsDao contactLookup = CommonUtils.contactLookup;
    /**
     * Instantiating the registry runs its static block, which fills the shared viewFactories map
     * that bindView reads.
     */
    public ViewFactoryRegistry holderFactories  = new ViewFactoryRegistry();

    /**
     * Per-row cache of child views and of the event currently bound, stored as the row's tag by
     * inflateRow. A field stays null when the chosen layout lacks that view, so the binders test
     * these fields before use.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public SendingProgressImageView stateView;
        public EventData event;
        public Contact contact;
        public ImageView avatarView;
        public FrameLayout component;
        public ImageView starView;
        public ViewMode viewMode;
        public AppImageLoader imageLoader;
        /**
         * Search query and span styling for the name, replaced on every bindView.
         */
        public CursorContext highlight;
        public Destroyable source;
        /**
         * Path of the user's own avatar, set only in IN_THREAD and STARRED modes and shown for
         * outgoing rows.
         */
        public String avatarKey;
     	public LinearLayout extraLayout;
        public FrameLayout extraContainer;
        /**
         * Binder that built contentView; the next bind compares against it to decide whether the
         * preview must be rebuilt.
         */
        public BaseReplayEntry rowBinder;
        /**
         * Reply preview view inside extraContainer, created lazily and reused across binds while
         * the binder stays the same.
         */
        public View contentView;

        public ViewHolder(Destroyable src) {
            this.source = src;
        }

    }

    /**
     * Day.month.four-digit-year pattern with two-digit day and month, so day 5 of month 3 starts
     * with 05.03; subclasses may override it to change the shared format.
     */
    public SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    /**
     * Inflates the outer row for the given mode and nests the attachment-specific layout in its
     * component frame. Holder fields are set only for views the layout contains, and the holder is
     * tagged on the view before return so bindView and subclasses can recover it.
     */
    public View inflateRow(LayoutInflater inflater, Cursor cur, int layout, ViewMode mode, Destroyable source) {
        View view;
        ViewHolder holder;
        switch (mode) {
        case IN_THREAD:
            holder = createViewHolder(source);
            // Cursor column 12 equal to 1 selects the incoming bubble; any other value selects the
            // outgoing one.
            if(cur.getInt(12) == 1) {
                view = inflater.inflate(R.layout.messages_incoming, null);
            } else {
                view = inflater.inflate(R.layout.messages_outgoing, null);
            }
            // The attachment layout is inflated into the bubble's component frame and attached to
            // it, so its views can be found from the row view below.
            inflater.inflate(layout, (FrameLayout)view.findViewById(R.id.component));
            // Contact icon
            holder.component = (FrameLayout)view.findViewById(R.id.component);
            holder.avatarView = (ImageView)view.findViewById(R.id.avatar_image);
            holder.imageLoader = AppImageLoader.getInstance();
            view.setTag(holder);
            // Date
            View dateView = view.findViewById(R.id.date);
            if(dateView != null) {
            	holder.dateView = (TextView)dateView;
            }
            // Starred
            View starView = view.findViewById(R.id.star);
            if(starView != null) {
            	holder.starView = (ImageView)starView;
            }
            // Sending state
            View stateView = view.findViewById(R.id.state);
            if(stateView != null) {
            	holder.stateView = (SendingProgressImageView)stateView;
            }
            
            // The sender name view is shown only for incoming rows whose type (column 6) is 4;
            // otherwise nameView stays null and bindName leaves the row without a name.
            if (cur.getInt(12) == 1) {
            	// Contact name
            	if(4 == cur.getInt(6)) {
            		dateView = view.findViewById(R.id.name);
            		if(dateView != null) {
                    	holder.nameView = (TextView)dateView;
                    	holder.nameView.setVisibility(View.VISIBLE);
                    }
            	}
            }
            holder.avatarKey = AvatarManager.getInstance().getMyAvatarPath();
            holder.viewMode = ViewMode.IN_THREAD;
            break;
		case STARRED:
            holder = createViewHolder(source);
            if(cur.getInt(12) == 1) {
                view = inflater.inflate(R.layout.message_starred_row_incoming, null);
            } else {
                view = inflater.inflate(R.layout.message_starred_row_outgoing, null);
            }
            holder.component = (FrameLayout)view.findViewById(R.id.component);
            holder.avatarView = (ImageView)view.findViewById(R.id.avatar_image);
            holder.imageLoader = AppImageLoader.getInstance();
            view.setTag(holder);

            // Here the holder is tagged before the attachment layout is nested; every lookup below
            // still runs after the nesting, so the same views are found as in IN_THREAD.
            inflater.inflate(layout, (FrameLayout)view.findViewById(R.id.component));
            // Date
            dateView = view.findViewById(R.id.date);
            if(dateView != null) {
            	holder.dateView = (TextView)dateView;
            }
            // Sending state
            stateView = view.findViewById(R.id.state);
            if(stateView != null) {
            	holder.stateView = (SendingProgressImageView)stateView;
            }
            // Starred
            starView = view.findViewById(R.id.star);
            if(starView != null) {
            	holder.starView = (ImageView)starView;
            }
            // From/to
            stateView = view.findViewById(R.id.from_to);
            if(stateView != null) {
            	holder.nameView = (TextView)stateView;
            	holder.nameView.setVisibility(View.VISIBLE);
            }
            holder.avatarKey = AvatarManager.getInstance().getMyAvatarPath();
            holder.viewMode = ViewMode.STARRED;
            break;
        // COMMON mode inflates the attachment layout itself as the row, with no bubble, and every
        // child view is optional.
        default:
            view = inflater.inflate(layout, null);
            holder = createViewHolder(source);
            View nameView = view.findViewById(R.id.name);
            if(nameView != null) {
            	holder.nameView = (TextView)nameView;
            }
            dateView = view.findViewById(R.id.date);
            if(dateView != null) {
            	holder.dateView = (TextView)dateView;
            }
            stateView = view.findViewById(R.id.state);
            if(stateView != null) {
            	holder.stateView = (SendingProgressImageView)stateView;
            }
            View avatarView = view.findViewById(R.id.avatar_image);
            if(avatarView != null) {
            	holder.avatarView = (ImageView)avatarView;
            }
            holder.imageLoader = AppImageLoader.getInstance();
            view.setTag(holder);

            holder.component = (FrameLayout)view.findViewById(R.id.component);
            holder.viewMode = ViewMode.COMMON;
            break;
        }
        return view;
    }
    /**
     * Creates the view for this particular row event.
     */
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cur, ViewMode mode, Destroyable source) {
        // Returns null in the base class; FileEntry builds its row through inflateRow and fills
        // its own holder fields.
        return null;
    }

    /**
     * Hook that lets subclasses supply a ViewHolder subclass; inflateRow calls it once per
     * inflated row.
     */
    public ViewHolder createViewHolder(Destroyable source) {
        return new ViewHolder(source);
    }

    /**
     * Rebinds a recycled row to the cursor's current position. Columns 6 and 7 give type and
     * subtype; when no factory is registered for them a plain EventData is built from the cursor
     * instead, so type-specific fields are absent.
     */
    public void bindView(View view, Context context, Cursor cur, CursorContext highlight, Destroyable source) {
        ViewHolder holder = (ViewHolder)view.getTag();
        int type = cur.getInt(6);
        int subType = cur.getInt(7);
        IEventFactory factory = EventFactories.getFactory(type, subType);
        holder.highlight = highlight;
        EventData event;
        if (factory == null) {
            Log.w(TAG, "Cannot bind a factory to type:"+cur.getInt(6)+" and subtype:"+cur.getInt(7));
            event = new EventData(cur);
        } else {
            event = factory.fromCursor(cur);
        }
        holder.event = event;
        // Clearing the contact before setupAvatar keeps a previous row's contact from showing
        // until the new lookup answers.
        holder.contact = null;
        setupAvatar(holder);
        bindDate(holder);
        // The date color is applied on each bind rather than at inflation.
        if(holder.dateView != null) {
        	holder.dateView.setTextColor(holder.dateView.getResources().getColor(R.color.text_noneditable_messages));
        }
        bindSendingState(holder.stateView, holder.event);
        if(holder.starView != null) {
            if(event.isStar()) {
            	holder.starView.setVisibility(View.VISIBLE);
            } else {
            	holder.starView.setVisibility(View.GONE);
            }
        }
        // Only layouts that provide an extraContainer, such as FileEntry's tiny_component, can
        // show a reply preview.
        if(holder.extraContainer != null) {
            Boolean present = false;
            if (event.replay != null) {
                present = true;
            }
            if (present) {
                EventData data = event.replay;
                int replyType = data.getType();
                int replySubType = data.subType;
                IEventFactory replyFactory = EventFactories.getFactory(replyType, replySubType);
                // Without a factory for the reply the preview is hidden and binding stops here.
                if (replyFactory == null) {
                    Log.w(TAG, "Cannot bind a factory to type:"+replyType+" and subtype:"+replySubType);
                    holder.extraContainer.setVisibility(View.GONE);
                    return;
                }
                // The preview works on a copy made by the reply's factory; the same copy goes to
                // the click listener and to rowBinder.bind.
                EventData replyCopy = replyFactory.copyEvent(data);
                Boolean use = replyCopy.subType == 8;

                // determine view
                int copySubType = replyCopy.subType;
                BaseReplayEntry previousBinder = holder.rowBinder;
                // The copy's subtype must be a key of viewFactories, which holds one binder per
                // entry of EventFactories.contactFactories.
                holder.rowBinder = ViewFactoryRegistry.viewFactories.get(copySubType);
                // The preview view is created once per holder and reused. Subtype 8 replies, and
                // replies needing a different binder than the one that built it, rebuild it,
                // clearing the container first so old views don't stack up.
                if(holder.contentView == null) {
                    holder.contentView = holder.rowBinder.createView(LayoutInflater.from(holder.extraContainer.getContext()), holder.extraContainer);
                } else {
                    if(use || previousBinder != holder.rowBinder) {
                        holder.extraContainer.removeAllViewsInLayout();
                        holder.contentView = holder.rowBinder.createView(LayoutInflater.from(holder.extraContainer.getContext()), holder.extraContainer);
                    }
                }
                // Tapping the preview hands this entry and the reply copy to
                // JumpToPositionListener.
                View.OnClickListener listener = new JumpToPositionListener(this, replyCopy);
                holder.contentView.setOnClickListener(listener);

                // setup extra panel
                holder.extraContainer.setVisibility(View.VISIBLE);
                holder.rowBinder.bind(holder.contentView, replyCopy);
            }else{
                holder.extraContainer.setVisibility(View.GONE);
            }
		}
    }

    /**
     * IN_THREAD and STARRED rows show the time in the device's time format; other modes show the
     * time for events from today and the dd.MM.yyyy date otherwise. For example a COMMON row from
     * an earlier day shows day.month.year, while one from today shows only hours and minutes.
     */
    public void bindDate(ViewHolder holder) {
        EventData event = holder.event;
        if (holder.dateView != null) {
            String dateStr;
            switch(holder.viewMode) {
            case IN_THREAD:
                dateStr = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
                break;
            case STARRED:
                dateStr = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
                // the day label is computed, but the row keeps showing the time
                Time time = new Time();
                time.set(event.timestamp);
                int year = time.year;
                int month = time.month;
                int monthDay = time.monthDay;
                // The event's year, month and day were copied out first because the same Time
                // object is then overwritten with the current moment for a field-by-field
                // comparison.
                time.set(System.currentTimeMillis());
                if (year == time.year && month == time.month && monthDay == time.monthDay) {
                	holder.dateView.getContext().getString(R.string.date_today);
                } else if (DateTimeUtils.isDaysAgo(new Date(event.timestamp), 1)) {
                	holder.dateView.getContext().getString(R.string.date_yesterday);
                } else {
                    if (dateFormat == null) {
                        dateFormat = createDateFormat();
                    }
                    dateFormat.format(Long.valueOf(event.timestamp));
                }
                break;
            default:
                // DateUtils.isToday compares the timestamp with the current date in the device's
                // time zone.
                if (android.text.format.DateUtils.isToday(event.timestamp)) {
                    dateStr = DateFormat.getTimeFormat(holder.dateView.getContext()).format(new Date(event.timestamp));
                } else {
                    if (dateFormat == null) {
                        dateFormat = createDateFormat();
                    }
                    dateStr = dateFormat.format(Long.valueOf(event.timestamp));
                }
            }
            holder.dateView.setText(dateStr);
        }
    }

    /**
     * Non-starred rows show the display name with search highlighting. Starred rows show a
     * sentence built from string resources instead: type 4 uses the thread name, adding the
     * contact's name when incoming; other types use the contact's name with incoming or outgoing
     * wording. A type 4 row without a thread keeps its previous label.
     */
    public void bindName(ViewHolder holder) {
        if (holder.nameView != null) {
            if (holder.viewMode != ViewMode.STARRED) {
                setHighlightedText(holder.nameView, getDisplayName(holder), holder.highlight);
            } else if (holder.event.getType() == 4) {
                EventData event = holder.event;
                ThreadData thread = event.thread;
                if (thread != null) {
                    String threadName = thread.name;
                    if (event.isIncoming()) {
                        holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_he_to_gc, getDisplayName(holder), threadName));
                    } else {
                        holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_you_to_he, threadName));
                    }
                }
            } else if (holder.event.isIncoming()) {
                holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_he_to_you, getDisplayName(holder)));
            } else {
                holder.nameView.setText(holder.nameView.getContext().getString(R.string.starred_you_to_he, getDisplayName(holder)));
            }
        }
    }


    /**
     * Decides per mode whether the avatar needs a contact lookup. Incoming IN_THREAD rows, STARRED
     * rows of type 3 or incoming type 4, and all other modes query the contact; outgoing IN_THREAD
     * and outgoing type-4 STARRED rows show the user's own avatar at once. Starred rows of other
     * types get nothing here, and a holder with no viewMode is skipped.
     */
    public void setupAvatar(ViewHolder holder) {
        if (holder.viewMode == null) {
            return;
        }
        switch(holder.viewMode) {
        case IN_THREAD:
            if (holder.event.isIncoming()) {
                requestContact(holder);
            } else {
            	ImageView view = holder.avatarView;
                if (view != null) {
                	holder.imageLoader.displayPhoto(holder.avatarKey, view, getDisplayName(holder), holder.viewMode.photoInitialFontSizeDimen);
                }
            }
            break;
        case STARRED:
        	if(holder.event.getType() == 3) {
        		requestContact(holder);
        	} else if(holder.event.getType() == 4) {
        		if(holder.event.isIncoming()) {
        			requestContact(holder);
        		} else {
        			holder.imageLoader.displayPhoto(holder.avatarKey, holder.avatarView, getDisplayName(holder), holder.viewMode.photoInitialFontSizeDimen);
                    // Outgoing type-4 starred rows get no contact callback, so their label must be
                    // bound here.
                    bindName(holder);
        		}
        	}
        	break;
        default:
            requestContact(holder);
        }
    }

    /**
     * The callback captures the holder's current event, so a late answer for a recycled row can be
     * recognised and ignored.
     */
    public final void requestContact(ViewHolder holder) {
        contactLookup.getContactForEventAsync(holder.event, false, new HolderContactCallback(holder));
    }

    public class HolderContactCallback implements ContactCallback {

        public final ViewHolder holder;
        private final EventData event;
        public HolderContactCallback(ViewHolder holder) {
            this.holder = holder;
            this.event = holder.event;
        }

        @Override
        public void onContactSelected(Contact contact) {
            // Reference comparison: if bindView has since given this holder a different EventData,
            // the contact belongs to an old row and is dropped.
            if (holder.event != event) {
                return;
            }
            holder.contact = contact;
            refreshPhoto(holder);
        }
    }

    /**
     * Runs once the contact arrives; the name is bound first with the new contact, then incoming
     * threaded or starred rows and all other modes load the contact's photo, while outgoing
     * threaded or starred rows redisplay the own avatar.
     */
    public void refreshPhoto(ViewHolder holder) {
        bindName(holder);
        if (holder.viewMode == null) {
            return;
        }

        switch(holder.viewMode) {
        case IN_THREAD:
        case STARRED:
            if (holder.event.isIncoming()) {
                loadPhoto(holder);
            }else{
            	holder.imageLoader.displayPhoto(holder.avatarKey, holder.avatarView, getDisplayName(holder), holder.viewMode.photoInitialFontSizeDimen);
            }
            break;
        default:
            loadPhoto(holder);
        }
    }

    /**
     * Preference order: a contact with a non-empty name, then for COMMON rows a non-empty thread
     * name, then the event's displayName, then getFallbackName. For example a contact with an
     * empty name on a group chat event yields gcFrom without checking the thread. With neither
     * contact nor event the result is the empty string.
     */
    public String getDisplayName(ViewHolder holder) {
        String name = null;
        Contact contact = holder.contact;
        if (contact != null) {
        	if (TextUtils.isEmpty(contact.name)) {
        		name = getFallbackName(holder);
        	} else {
        		name = holder.contact.name;
        	}
        } else if(holder.event != null) {
            if (ViewMode.COMMON.equals(holder.viewMode) && holder.event.thread != null) {
                if (!TextUtils.isEmpty(holder.event.thread.name)) {
                    return holder.event.thread.name;
                }
            }
        	
        	name = holder.event.displayName;
        	if (TextUtils.isEmpty(name)) {
        		name = getFallbackName(holder);
        	}
        } else {
        	name = "";
        }
        return name;
    }

    /**
     * Group-chat events fall back to the gcFrom field, all others to the number.
     */
    public String getFallbackName(ViewHolder holder) {
    	if (holder.event.isGroupChat()) {
    		return holder.event.gcFrom;
    	} else {
    		return holder.event.number;
    	}
    }

    /**
     * Passes the contact's avatar URL when there is one and null otherwise, so the loader then
     * gets only the display name and the mode's font-size dimension.
     */
    public final void loadPhoto(ViewHolder holder) {
    	ImageView view = holder.avatarView;
        if (view != null) {
            Contact contact = holder.contact;
            if (contact != null && contact.getAvatarUrl() != null) {
            	holder.imageLoader.displayPhoto(holder.contact.getAvatarUrl(), view, getDisplayName(holder), holder.viewMode.photoInitialFontSizeDimen);
            } else {
            	holder.imageLoader.displayPhoto(null, view, getDisplayName(holder), holder.viewMode.photoInitialFontSizeDimen);
            }
        }
    }

    /**
     * Hidden for incoming events. For outgoing ones the third setStatus argument is forced to true
     * for type 4 and otherwise follows the read-receipts setting.
     */
    public void bindSendingState(SendingProgressImageView stateView, EventData event) {
        if (stateView != null) {
            if (event.isIncoming()) {
                stateView.setVisibility(View.GONE);
            } else {
                stateView.setVisibility(View.VISIBLE);
            	if (event.getType() == 4) {
                    stateView.setStatus(event.state, event.error, true);
                } else {
                    stateView.setStatus(event.state, event.error, SettingsManagerImpl.getInstance().isReadReceiptsEnabled());
                }
            }
        }
    }

	/**
	 * Highlights the first case-insensitive match of the query, lowercasing both strings in the
	 * default locale. For example "Weekly Report" with query "REP" matches at index 7, so the
	 * spans cover 7 to 10. A null highlight or text, an empty query or no match sets the text
	 * without spans.
	 */
	public void setHighlightedText(TextView text, CharSequence editText, CursorContext highlight) {
		if(highlight == null || editText == null) {
			text.setText(editText);
			return;
		}
		
        String searched = editText.toString();		// String to search in
        String search = highlight.query;					//String to be searched
        
        int start = -1;

        if(!TextUtils.isEmpty(search)) {
            start = searched.toLowerCase(Locale.getDefault()).indexOf(search.toLowerCase(Locale.getDefault()));
        }
        if (start == -1) {
            text.setText(editText);
        } else {
            int end = start + highlight.query.length();
            final SpannableString sp = new SpannableString(editText);
            // Each span is added only when its resource is set; both cover the same start to end
            // range.
            if (highlight.textAppearanceRes != null) {
            	sp.setSpan(new TextAppearanceSpan(text.getContext(), highlight.textAppearanceRes), start, end, 0);
            }
            if (highlight.highlightColorRes != null) {
            	sp.setSpan(new BackgroundColorSpan(text.getContext().getResources().getColor(highlight.highlightColorRes)), start, end, 0);
            }
            text.setText(sp);
        }
    }

    /**
     * Does nothing in the base class; FileEntry opens the file or requests its download here.
     */
    public void onItemClick(View view, Activity activity, Object listener) {
    }


    public Destroyable getListener() {
        return null;
    }

    public static interface Listener {

    }

    /**
     * Maps each key of EventFactories.contactFactories to that factory's DAO, which bindView uses
     * as the reply preview binder looked up by subtype. The map is filled once when the class
     * initializes and is shared by all entries; LinkedHashMap keeps the factories' iteration
     * order.
     */
    public static class ViewFactoryRegistry {

        public final static LinkedHashMap<Integer, BaseReplayEntry> viewFactories = new LinkedHashMap<>();

        static {
            for (Map.Entry<Integer, IEventFactory> entry : EventFactories.contactFactories.entrySet()) {
                viewFactories.put(entry.getKey(), entry.getValue().getEventDao());
            }
        }
    }
}

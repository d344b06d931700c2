/*
 * Binds contact rows from a cursor into list rows showing a name, a secondary line and an avatar,
 * and highlights the current search text in both lines. It also serves as the list's section
 * indexer, through an AlphabetIndexer on cursor column 3. An actions view is shown only for
 * contacts present in the map built by indexCursor. ContactBadgeClickListener sets the shared
 * actionsVisible and selectedContactId fields and hideActions clears the flag; each change is
 * followed by a refresh that re-runs bindView to dim or restore rows.
 */
package app.contacts.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.util.Locale;

import app.device.CommonUtils;
import app.contacts.ui.ContactsDao;
import o.a.sip.ProfileUtils;
import unique.packagename.contacts.dialog.ContactBadgeFragmentActivity;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class ContactsListAdapter extends ContactCursorAdapterBase implements SectionIndexer {
	
	public Context context;
	public LayoutInflater inflater;
	public AlphabetIndexer alphabetIndexer;	
	
	public ContactsLoaderFactory searchFilter;
	public ContactPickMode pickMode;
	
	public TextAppearanceSpan highlightSpan;
	
	public int rowLayoutId;
	public AppImageLoader imageLoader;
	
	/**
	 * True while an actions popup is open; bindView then dims every row except the one matching
	 * selectedContactId.
	 */
	public boolean actionsVisible;
	public long selectedContactId;
	
	public ContactsListAdapter(Context context, ContactsLoaderFactory searchFilter, ContactPickMode pickMode, int layoutId) {
		super(context, null, 0);

		this.context = context;
		
		imageLoader = AppImageLoader.getInstance();
		
		this.searchFilter = searchFilter;
		this.pickMode = pickMode;
		this.rowLayoutId = layoutId;
		
		inflater = LayoutInflater.from(context);	
		
		// The alphabet string from resources defines the sections, and the indexer reads column 3
		// of whatever cursor changeCursor later supplies.
		String key = context.getString(R.string.alphabet);		
		alphabetIndexer = new AlphabetIndexer(null, 3, key);	
		
		highlightSpan = new TextAppearanceSpan(this.context, R.style.searchTextHiglight);
	}

	/**
	 * The indexer is pointed at the new cursor before the swap, so section lookups match the rows
	 * being shown. The replaced cursor is then closed here.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		alphabetIndexer.setCursor(cursor);	
		Cursor toClose = swapCursor(cursor);
		if(toClose != null) {
			toClose.close();
		}
	}	

	/**
	 * Column 1 holds the display name and column 5 the secondary text. When column 5 is named
	 * data1, its value is treated as a phone number and normalised before display.
	 */
	@Override
	public void bindView(View view, final Context context, final Cursor cursor) {
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		String name = cursor.getString(1);
				
		int searchIndex = indexOfSearch(name);
		
		if(searchIndex == -1) {
			holder.nameView.setText(name);	
		}
		else {
			SpannableString highlightedName = new SpannableString(name);
			// The span starts at the match and covers exactly the query's length, which follows
			// from indexOfSearch matching lowercased text.
			highlightedName.setSpan(highlightSpan, searchIndex, searchIndex + searchFilter.searchQuery.length(), 0);
			holder.nameView.setText(highlightedName);		
		}
		
		if (holder.presenceView != null){
			String columnName = cursor.getColumnName(5);
			if ("data1".equals(columnName)){
				String phoneRaw = cursor.getString(5);
				String phone = phoneRaw;
				if (!MessagingUtils.isBlankOrNull(phone)){
					String cleanPhone;
					char[] chaptFront = {'+','*'};
					char[] capStampEnd = {'#'};
					String regexDigit = "\\D";
					Character firstChar = null;
					Character lastChar = null;

					if (phone.length()>0){
						firstChar = phone.charAt(0);
						if (phone.length()>1){
							lastChar = phone.charAt(phone.length()-1);
						}
					} 
					
					// Non-digits are stripped, then a leading + or * and a trailing # are put
					// back; for example "+1 (555) 123#" becomes "+1555123#".
					cleanPhone = phone.replaceAll(regexDigit, "");

					StringBuffer optimizedPhone = new StringBuffer(cleanPhone.length()+2);

					if (firstChar != null&&ProfileUtils.containsChar(firstChar, chaptFront)){
						optimizedPhone.append(firstChar);
					}
					
					optimizedPhone.append(cleanPhone);
					
					if (lastChar!=null&&ProfileUtils.containsChar(lastChar, capStampEnd)){
						optimizedPhone.append(lastChar);
					}
					
					cleanPhone = optimizedPhone.toString();
					StringBuffer finalPhone = new StringBuffer(cleanPhone);
					// The first character decides the prefix: a + or 0 is dropped, * and 9 are
					// kept, and any other start gets the own MSISDN prefix prepended. After a
					// dropped 0, a following 0 is also dropped, a * is kept, and anything else
					// gets the prefix. For example, "0012" becomes "12", while "0612" becomes
					// "612" with the prefix in front.
					if (finalPhone.length()>0){
						char startChar = finalPhone.charAt(0);
						switch (startChar) {
						case '+':
							finalPhone.delete(0, 1);
							break;
						case '0':
							finalPhone.delete(0, 1);
							break;
						case '*':
							
							break;
						case '9':
							
							break;
						default:
							
							finalPhone.insert(0, ProfileUtils.getOwnMsisdnPrefix());

						}
						if (startChar == '0'&&finalPhone.length()>0){
							char secondChar = finalPhone.charAt(0);
							switch (secondChar) {
							case '0':
								finalPhone.delete(0, 1);
								break;
							case '*':
								
								break;
							default:
								
								finalPhone.insert(0, ProfileUtils.getOwnMsisdnPrefix());
							}
							
						}
					}			
					// A single trailing * is removed; a trailing # is kept.
					if (finalPhone.length()>0){
						char endChar = finalPhone.charAt(finalPhone.length()-1);
						if (endChar=='*'){
							finalPhone.delete(finalPhone.length()-1 , finalPhone.length()-1 + 1);
						}
					}
					phone = finalPhone.toString();
				}
				// The search text is matched against the normalised number, not the raw column
				// value.
				int searchIndexPresence = phone == null ? -1 : indexOfSearch(phone);
				if(searchIndexPresence == -1) {
					holder.presenceView.setText(phone);	
				}
				else {
					SpannableString highlightedPhone = new SpannableString(phone);
					highlightedPhone.setSpan(highlightSpan, searchIndexPresence, searchIndexPresence + searchFilter.searchQuery.length(), 0);
					holder.presenceView.setText(highlightedPhone);		
				}
			} else {
				// Non-phone secondary text is shown as it is, with null or empty becoming an empty
				// string.
				if (TextUtils.isEmpty(cursor.getString(5))){
					holder.presenceView.setText("");
				}else holder.presenceView.setText(cursor.getString(5));

			}
		}	
		// The photo URI from the indexed entry is used first; otherwise the row's column 2 is
		// handed to the image loader, together with the name.
		final long contactId = cursor.getLong(0);
		ContactEntry entry = contactsById.get(contactId);
		if (entry != null){
			String photoUri = (entry == null ? null : entry.photoUri);
			if (photoUri != null) {
				imageLoader.displayPhoto(photoUri, holder.avatarView, name, 0);
			}
			else {
				imageLoader.displayPhoto(cursor.getString(2), holder.avatarView, name, 0);
			}
		}else{
			imageLoader.displayPhoto(cursor.getString(2), holder.avatarView, name, 0);
			
		}
		
		// Rows whose contact id is in the indexed map get a visible actions view, and a popup
		// listener only in NORMAL pick mode. Rows without an entry hide the view and drop its
		// listener, so a recycled view keeps no listener for another contact.
		if (holder.actionsView != null){
			long i = cursor.getLong(0);
			if(contactsById.containsKey(i)) {		
				if (holder.actionsView.getVisibility() != View.VISIBLE){
					holder.actionsView.setVisibility(View.VISIBLE);
				}
				if (pickMode == ContactPickMode.NORMAL){
					holder.actionsView.setOnClickListener(new ContactBadgeClickListener(this, holder, i));				
				}
			}
			else {
				if (holder.actionsView.getVisibility() != View.INVISIBLE)
					holder.actionsView.setVisibility(View.INVISIBLE);	
				holder.actionsView.setOnClickListener(null);
			}
		}
		
		// While actions are shown, only the row whose item id equals selectedContactId stays
		// opaque, and every other row is drawn at alpha 0.1. Alpha is otherwise reset to 1,
		// because recycled views keep their previous value.
		if(actionsVisible) {
			long currentItemId = getItemId(cursor.getPosition());
			if(currentItemId != selectedContactId) {		
				view.setAlpha(0.1f);
			} else {
				view.setAlpha(1.0f);
			}
		} else {
			view.setAlpha(1.0f);
		}
		
		
		// Opens the contact badge screen for the first visible phone, falling back to the default
		// phone; nothing opens when the contact has neither.
		holder.avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactsDao lookup = CommonUtils.contactLookup;
				Contact contact = lookup.getContactById(contactId);
				SipUri sipUri = contact.getFirstVisiblePhone();
				if (sipUri == null) {
					sipUri = contact.getDefaultPhone();			
				}
				if (sipUri != null) {
					Intent contactBadgeActivity = ContactBadgeFragmentActivity.createIntent(context, sipUri.getFormattedUri(), contact);
					context.startActivity(contactBadgeActivity);
				}
			}
		});

	}
	
	
	/**
	 * Uses rowLayoutId unless it is -1, in which case the default row layout is used. The
	 * ViewHolder stored as the view's tag is what bindView reads back.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
        View view = null;
        if (rowLayoutId != -1){
        	view = inflater.inflate(rowLayoutId, parent, false);
        }
        else{
        	view = inflater.inflate(R.layout.contacts_list_row, parent, false);
        }
		holder.nameView = (TextView) view.findViewById(R.id.contacts_row_name);
		holder.presenceView = (TextView) view.findViewById(R.id.contacts_row_presence);
		
		holder.avatarView = (ImageView) view.findViewById(R.id.avatar_image);
		
		holder.actionsView = view.findViewById(R.id.contacts_actions);
		
		view.setTag(holder);
		return view;
	}

	
	/**
	 * Reports zero until a cursor has been set.
	 */
	@Override
	public int getCount() {
		if(mCursor == null) {
			return 0;
		}
		else {
			return super.getCount();
		}
	}

	/**
	 * Returns 0 when there is no cursor or when the indexer runs past the cursor's bounds.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if(mCursor == null) {
			return 0;
		}
		try {
			return alphabetIndexer.getPositionForSection(sectionIndex);
		} catch (CursorIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	/**
	 * Returns 0 under the same conditions as the section-to-position lookup.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if(mCursor == null) {
			return 0;
		}
		try {
			return alphabetIndexer.getSectionForPosition(position);
		} catch (CursorIndexOutOfBoundsException ex) {
			return 0;
		}
	}

	@Override
	public Object[] getSections() {
		return alphabetIndexer.getSections();
	}

	@Override
	public boolean isEmpty() {
		// the pick mode with ordinal 3 never reports an empty list
		if (pickMode.ordinal() != 3) {
			return super.isEmpty();
		}
		return false;
	}
	
	/**
	 * Case-insensitive under the default locale. Returns -1 when the query is null or empty or is
	 * not found; for example, the query "an" in "Joanna" gives 2.
	 */
	public final int indexOfSearch(String string) {
		if (!TextUtils.isEmpty(searchFilter.searchQuery)) {					
			return string.toLowerCase(Locale.getDefault()).indexOf(searchFilter.searchQuery.toLowerCase(Locale.getDefault()));	
		}
		return -1;
	}
	
	/**
	 * Only the flag is cleared; selectedContactId keeps its last value, which bindView ignores
	 * while the flag is false.
	 */
	public static void hideActions(ContactsListAdapter adapter) {
		adapter.actionsVisible = false;
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * Cached view lookups for one row; presenceView and actionsView are null when the row layout
	 * lacks those ids, and bindView checks for that.
	 */
	public static class ViewHolder {
		public TextView nameView;
		public TextView presenceView;

		public ImageView avatarView;
		public View actionsView;
	}
}

/*
 * Shows a device contact's phone numbers and emails as a checklist and sends the checked ones as a
 * vCard. onCreateView reads the system vCard for the contact_lookup_key argument, parses the first
 * card and hands it to populateView, which picks an avatar, sets the name and fills the adapter;
 * onActivityCreated then checks every row. Choosing send builds a new card from the name, the
 * checked rows, an X-ID property and optionally an X-PHOTO property. The text goes to the host
 * activity through OnShareListener or as a result extra before finishing. populateView sets
 * contact, localContact, photo and adapter, and sharing reads them.
 */
package app.contacts.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.chain.ChainingTextWriter;
import ezvcard.io.text.VCardReader;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;
import ezvcard.property.VCardProperty;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.TrackedListFragment;
import app.contacts.ui.ContactsProvider;
import app.contacts.ui.LegacyContactsRepository;
import app.image.AvatarImageSetter;
import app.image.DefaultAvatarImageSetter;
import app.device.CommonUtils;
import app.util.StringHelpers;
import app.logging.AppLogger;

import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;
import unique.packagename.events.data.EventData;
import unique.packagename.util.StorageUtils;

public class ShareContactFragment extends TrackedListFragment {

	public ContactListAdapter adapter;
	
	/**
	 * The parsed system card; its formatted name is copied into the shared card.
	 */
	public VCard contact;
	public Contact localContact;
	/**
	 * Set by populateView from the stored contact photo or the card's first photo. Whether it is
	 * non-null decides which avatar reference is shared.
	 */
	public Bitmap photo;
	
	/**
	 * A host activity implementing this gets the vCard text directly instead of a
	 * finish-with-result.
	 */
	public static interface OnShareListener {
		void onShare(String vCard);
	}
	
	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.send_contact);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contact_details_share, container, false);

		setHasOptionsMenu(true);
		
		// Without a lookup key only a toast is shown and the view stays unpopulated, so contact
		// and adapter remain null.
		String contactLookupKey = getArguments().getString("contact_lookup_key");
		if(TextUtils.isEmpty(contactLookupKey)) {
			String message = "Missing contact lookup key";
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		} else {
			
			String vCardStr = null;
			Uri uriVCard = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactLookupKey);

			AssetFileDescriptor fd = null;

			try {
				// Reads the whole card stream into memory in 1 KB chunks. A missing card is logged
				// and leaves vCardStr null, so nothing is populated.
				fd = getActivity().getContentResolver().openAssetFileDescriptor(uriVCard, "r");

				if (fd != null) {
					FileInputStream out = fd.createInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;

					while ((n = out.read(buf)) != -1) {
						baos.write(buf, 0, n);
					}
					byte[] b = baos.toByteArray();
					// Decodes the bytes with the platform default charset.
					vCardStr = new String(b);
				}
			} catch (FileNotFoundException e) {
				String errTxt = StringHelpers.concatThreeStrings("Vcard for the contact ", contactLookupKey, " not found");
				AppLogger.log.error(errTxt, e);
			} catch (IOException e) {
				String errTxt = "Problem creating stream from the assetFileDescriptor.";
				AppLogger.log.error(errTxt, e);
			} finally {
				// Closing in finally releases the descriptor on the read-error paths too.
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						AppLogger.log.logException(e);
					}
				}
			}

			if(!TextUtils.isEmpty(vCardStr)) {
				VCardReader vCardReader = new VCardReader(vCardStr);
				try {
					// Only the first card in the stream is used.
					VCard fallbackContact = vCardReader.readNext();
					populateView(v, fallbackContact);
					vCardReader.close();
				} catch (IOException e) {
					AppLogger.log.logException(e);
				}
			}
		}
		
		return v;
	}

	public final void populateView(View v, VCard contactEntry) {
		ImageView avatar = (ImageView) v.findViewById(R.id.avatar_image);		
		final AvatarImageSetter imageSetter = new DefaultAvatarImageSetter();

		// contact_id defaults to -1 when the argument is absent; the id is resolved through
		// CommonUtils.contactLookup.
		long contactId = getArguments().getLong("contact_id", -1);		
		
		localContact = CommonUtils.contactLookup.getContactById(contactId);
		// The stored contact photo takes precedence. The card's first embedded photo is the
		// fallback, then a default profile icon.
		photo = ((LegacyContactsRepository) ContactsProvider.getInstance()).loadBitmap(localContact, null);
		if (photo != null) {
			imageSetter.applyBitmap(avatar, photo);
		} else {
			if(contactEntry.getPhotos().size() > 0) {
				Photo vFile = (Photo) contactEntry.getPhotos().get(0);
				byte[] data = vFile.getData();
				photo = BitmapFactory.decodeByteArray(data, 0, data.length);
				imageSetter.applyBitmap(avatar, photo);
			} else {
				avatar.setImageResource(R.drawable.ic_profile_id);
			}			
		}
		
		// Phones are added before emails, so list positions run phones first; shareContact maps
		// checked positions back through this order.
		List<VCardProperty> properties = new ArrayList<VCardProperty>();
	    List<Telephone> phones = contactEntry.getTelephoneNumbers();
		
		TextView name = (TextView) v.findViewById(R.id.name);
		// When the formatted name is missing or empty, the name falls back to the first phone's
		// text, then to the first email.
		if(contactEntry.getFormattedName() != null) {
			name.setText(contactEntry.getFormattedName().getValue());
		}
		if (phones.size() > 0) {
			properties.addAll(phones);
			if(TextUtils.isEmpty(name.getText())) {
				name.setText(phones.get(0).getText());
			}
			
		}

		List<Email> emails = contactEntry.getProperties(Email.class);
		if(emails.size() > 0) {
			properties.addAll(emails);
			if(TextUtils.isEmpty(name.getText())) {
				name.setText(emails.get(0).getValue());
			}
		}
		
		this.contact = contactEntry;
		adapter = new ContactListAdapter(getActivity(), properties);
		setListAdapter(adapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so the adapter set by populateView is already in place; with no
		// adapter the loop checks nothing.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		ListView list = getListView();
		
		// Select all items by default
		int count = getListAdapter() != null ? getListAdapter().getCount() : 0;
		for(int i = 0; i < count; i++) {
			list.setItemChecked(i, true);
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_contact, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.send) {
			// With a photo and a visible phone, the login is sent as a LOGIN reference. With a
			// photo but no such phone, the photo is saved as a JPEG in hidden attachments storage
			// and sent as a TEMP_ID reference. With no photo, no X-PHOTO is added.
			if(photo != null) {
				SipUri uri = localContact.getFirstVisiblePhone();
				if(uri != null) {
					String login = uri.getUser();
					shareContact(AvatarType.LOGIN, login);
				} else {
					String tempFileName = EventData.createTimestampId(); 
					// The shared id is the bare timestamp name; only the saved file carries the
					// .jpg extension.
					String path = StorageUtils.getHiddenStoragePath("attachments/") + "/" + tempFileName + ".jpg";
					StorageUtils.saveBitmapToFile(photo, path);
					shareContact(AvatarType.TEMP_ID, tempFileName);
				}
			} else {
				shareContact(null, null);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	public final void shareContact(AvatarType type, String id) {
		VCard contactToShare = new VCard();
		// The shared card carries the name when there is one, even if every row is unchecked.
		if(contact.getFormattedName() != null) {
			contactToShare.addProperty(contact.getFormattedName());
		}
		// Checked positions index into the adapter, whose order is phones then emails. Entries
		// whose value is false, meaning rows unchecked after being checked, are skipped.
		SparseBooleanArray checkedItems = getListView().getCheckedItemPositions();
		for(int i = 0; i < checkedItems.size(); i++) {
			if(checkedItems.valueAt(i)) {
				contactToShare.addProperty(adapter.getItem(checkedItems.keyAt(i)));
			}
		}
		
		VCard[] contacts = { contactToShare };
		String libraryTag = Ezvcard.VERSION;
		List<VCard> contactList = Arrays.asList(contacts);
        // Properties added to contactToShare after this point still appear in the output, because
        // the writer holds the same card object and serialises it only at go().
        ChainingTextWriter vCardBulter = Ezvcard.write(contactList);
        ContactIdScribe contactIdScribe = new ContactIdScribe();
        // Registering the scribes lets the writer serialise the custom ContactIdentity and
        // AvatarCustomField properties as X-ID and X-PHOTO.
        ChainingTextWriter idChain = vCardBulter.register(contactIdScribe);
        
		// X-ID is added only when the stored contact has a visible phone, carrying the contact id
		// and that phone's user part as login.
		SipUri uri = localContact.getFirstVisiblePhone();
		if(uri != null) {
			 long contactId = localContact.id; 
			 String login = uri.getUser();
			 ContactIdentity cid = new ContactIdentity();
			 cid.contactId = contactId;
			 cid.login = login;
			 contactToShare.addProperty(cid);
		}
		
		if(type != null) {
			AvatarCustomFieldScribe fieldScribe = new AvatarCustomFieldScribe();
			ChainingTextWriter avatarChain = vCardBulter.register(fieldScribe);
			AvatarCustomField acf = AvatarCustomField.create(type, id);
			contactToShare.addProperty(acf);
		}
		
		// In both branches the card text is produced by go() after all properties are in place.
		if (getActivity() instanceof OnShareListener) {
			String vCard = vCardBulter.go();
			((OnShareListener) getActivity()).onShare(vCard);
		} else {
			// Set the data
			Intent contactVCard = new Intent();
	        String vCard = vCardBulter.go();
			contactVCard.putExtra("contact_vcard", vCard);

			// If we were invoked by an activity, return now since there's
			// nothing more to do.
			getActivity().setResult(Activity.RESULT_OK, contactVCard);
			getActivity().finish();
		}
	}

	/**
	 * Rows are VCardProperty items; only Telephone and Email rows get text, and any other kind
	 * renders blank.
	 */
	public class ContactListAdapter extends ArrayAdapter<VCardProperty> {

		public final LayoutInflater inflater;
		
		public ContactListAdapter(Context context, List<VCardProperty> properties) {
			super(context, 0, properties);
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final VCardProperty entry = getItem(position);

	        // Reuses a recycled row when given; otherwise inflates a new one with no parent.
	        if (v == null) {
	            v = inflater.inflate(R.layout.contact_details_share_row, null);
	        }

            ImageView imageView = (ImageView) v.findViewById(com.facebook.share.R.id.image);
	        TextView text = (TextView) v.findViewById(R.id.name);
	        TextView typeTv = (TextView) v.findViewById(R.id.type);	        
	        
	        if(entry instanceof Telephone) {
	        	imageView.setImageResource(R.drawable.ic_call_log_io_selected);
	        	Telephone p = ((Telephone)entry);
	        	text.setText(p.getText());
	        	// Shows only the first type parameter, or blank when there is none.
	        	if(p.getTypes().size() > 0) {
	        	    TelephoneType type = (TelephoneType) p.getTypes().iterator().next();
	        	    typeTv.setText(type.getValue());
	        	} else {
	        	    typeTv.setText("");
	        	}
	        } else if (entry instanceof Email) {
	        	imageView.setImageResource(R.drawable.platform_pc);
	        	Email p = ((Email)entry);
	        	text.setText(p.getValue());
	        	if(p.getTypes().size() > 0) {
	        	    EmailType type = (EmailType) p.getTypes().iterator().next();
	        	    typeTv.setText(type.getValue());
	        	} else {
	        	    typeTv.setText("");
	        	}
	        } else {
	        	imageView.setImageResource(0);
	        	text.setText("");
	        	typeTv.setText("");
	        }
	        
	        return v;
		}
		
	}
	

}

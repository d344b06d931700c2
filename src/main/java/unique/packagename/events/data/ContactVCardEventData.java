/*
 * Carries a shared contact card as an event, keeping the raw vCard text and fields taken from it
 * in the data map: data1 text, data2 formatted name, data3 login, data4 attachment id and data5
 * temporary id of the avatar image. fillFields parses the text with custom scribes so that the
 * login and avatar reference come back as typed properties. The avatar path is built from data4
 * when it is set and from data5 otherwise. Cloning a card that has only a temporary image copies
 * that file under a fresh temporary id, so the two events point at different files.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import app.util.StringHelpers;

import ezvcard.VCard;
import ezvcard.android.AndroidCustomFieldScribe;
import ezvcard.io.text.VCardReader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import app.contacts.vcard.AvatarCustomFieldScribe;
import app.contacts.vcard.ContactIdScribe;
import app.contacts.vcard.ContactIdentity;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.events.EventsContract;
import unique.packagename.util.StorageUtils;

public class ContactVCardEventData extends EventData {

  public static final Parcelable.Creator<ContactVCardEventData> CREATOR =
      new Parcelable.Creator<ContactVCardEventData>() {

        public ContactVCardEventData createFromParcel(Parcel in) {
          return new ContactVCardEventData(in);
        }

        public ContactVCardEventData[] newArray(int size) {
          return new ContactVCardEventData[size];
        }
      };

  public ContactVCardEventData() { // required for Instantiation
  }

  public ContactVCardEventData(EventData copy) {
    super(copy);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public ContactVCardEventData(Parcel in) {
    super(in);
  }

  public ContactVCardEventData(Cursor c) {
    super(c);
  }

  public ContactVCardEventData(SipUri contact, long timestamp, int isNew, String vcard) {
    super(contact, timestamp, isNew);
    fillFields(vcard);
    subType = 5;
  }

  public static ContactVCardEventData create(SipUri contact, String vcard) {
    long timestamp = StringHelpers.nowMillis();
    ContactVCardEventData e = new ContactVCardEventData(contact, timestamp, 0, vcard);
    // The conference id is six characters of a random UUID, taken after skipping its first two.
    e.confId = UUID.randomUUID().toString().substring(2, 8);
    return e;
  }

  @Override
  public EventData newInstance() {
    return new ContactVCardEventData();
  }

  @Override
  public EventData cloneWith(String eventId, String from, int subType) {
    ContactVCardEventData e = (ContactVCardEventData) super.cloneWith(eventId, from, subType);
    String attId = getAttachmentId();
    String tempId = getTempId();

    // Only a card whose image is known just by a temporary id gets its own copy; a card with an
    // attachment id keeps sharing that id.
    if (TextUtils.isEmpty(attId) && !TextUtils.isEmpty(tempId)) {
      try {
        // The new temporary id is the current time in milliseconds, so the clone's file lands at a
        // different path from the source's.
        String newTempId = Long.toString(new Date().getTime());
        e.setTempId(newTempId);
        String srcFileFull = getTempFullPath();
        String dstFileFull = e.getTempFullPath();
        StorageUtils.copyFileByPath(srcFileFull, dstFileFull);
      } catch (IOException exp) {
        Log.e("ContactVCardEventData", "", exp);
        // If the copy fails, the clone's temporary id is blanked so that it refers to no file.
        e.data.put("data5", "");
      }
    }
    return e;
  }

  /**
   * Returns the first card in the text, or null when reading fails or the text holds none; errors
   * while closing are only logged.
   */
  public final VCard parseVCard(String vcard) {
    VCard ce = null;
    VCardReader parser = new VCardReader(vcard);
    AndroidCustomFieldScribe scribe = new AndroidCustomFieldScribe();
    // The scribes are handed to the parser before readNext() reads the card.
    parser.registerScribe(scribe);
	AvatarCustomFieldScribe fieldscribe = new AvatarCustomFieldScribe();
	parser.registerScribe(fieldscribe);
	ContactIdScribe cscribe = new ContactIdScribe();
	parser.registerScribe(cscribe);
    try {
      ce = parser.readNext();
    } catch (IOException e1) {
      Log.e("ContactVCardEventData", "", e1);
    } finally {
      try {
        parser.close();
      } catch (IOException e1) {
        Log.e("ContactVCardEventData", "", e1);
      }
    }
    return ce;
  }

  public VCard getVCard() {
    return parseVCard(getDataValue("data1"));
  }
  
  public String getContactName() {
	  return getDataValue("data3");
  }
  
  public String getAttachmentId() {
    return getDataValue("data4");
  }

  public final String getAttachmentPath(String id) {
    StringBuilder path = new StringBuilder(StorageUtils.getHiddenStoragePath("attachments/"));
    // getName keeps only the last path segment, so an id of "dir/123" becomes "123.jpg" directly
    // under the attachments folder.
    path.append(id == null ? null : new File(id).getName());
    path.append(".jpg");

    return path.toString();
  }

  public String getAttachmentFullPath() {
    return getAttachmentPath(getAttachmentId());
  }

  public String getTempId() {
    return getDataValue("data5");
  }

  public String getTempFullPath() {
    return getAttachmentPath(getTempId());
  }

  public String getResolvedPath() {
    String path = null;
    if (!TextUtils.isEmpty(getAttachmentId())) {
      path = getAttachmentPath(getAttachmentId());
    } else {
      path = getAttachmentPath(getTempId());
    }
    return path;
  }

  public void setTempId(String tid) {
    data.put("data5", tid);
  }

  public void fillFields(String vcard) {
    // Null or empty text leaves the data map untouched.
    if (vcard == null || vcard.isEmpty()) {
      return;
    }

    data.put("data1", vcard);

    VCard entry = parseVCard(vcard);
    // Text that cannot be parsed keeps data1 but leaves the derived fields unset.
    if (entry == null) {
      return;
    }
    String uid = entry.getFormattedName() == null ? null : entry.getFormattedName().getValue();
    data.put("data2", uid);

    ContactIdentity identity = ContactIdentity.class.cast(entry.getProperty(ContactIdentity.class));
	// The login defaults to an empty string when the card carries no identity property.
	String login = "";
    if (identity != null) {
      login = identity.login;
    }
	data.put("data3", login);
	
	AvatarCustomField field = AvatarCustomField.class.cast(entry.getProperty(AvatarCustomField.class));
	if (field != null) {
		// The avatar value goes to data4 or data5 depending on its type; any other type stores
		// nothing.
		if(AvatarCustomField.AvatarType.ATT_ID.equals(field.type)) {
			data.put("data4", field.value);
		} else if(AvatarCustomField.AvatarType.TEMP_ID.equals(field.type)) {
			data.put("data5", field.value);
		}
	}
  }

  @Override
  public Uri getContentUri() {
    return EventsContract.VCards.contentUri;
  }

  @Override
  public String getTitle() {
    return getDataValue("data2") + ".vcf";
  }

  @Override
  public String getText() {
    return getDataValue("data1");
  }

  @Override
  public String getSummary() {
	String format = "~[ATT RID:'%s' type:'%d' ext:'%s' or:'%d']";
	// The values are fixed, so every card yields "~[ATT RID:'0' type:'5' ext:'.vcf' or:'0']".
	return String.format(Locale.US, format, 0, 5,
			".vcf", 0);
  }
}

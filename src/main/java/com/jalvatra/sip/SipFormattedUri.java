/*
 * A SipUri carrying a formatted flag; fromSipUri turns the number into a plus-prefixed E.164 form
 * with display formatting. CREATOR rebuilds through the Parcel constructor and writeToParcel only
 * delegates, so both directions use the parent's parcel layout.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalvatra.contacts.Phone;

import app.account2.SettingsManagerImpl;
import o.a.sip.PhoneNumbers;
import app.util.StringHelpers;


/**
 * A special sip uri. It adds phone number formatting.
 * 
 */
public class SipFormattedUri extends SipUri {
	
	public static final Parcelable.Creator<SipFormattedUri> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new SipFormattedUri(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new SipFormattedUri[size];
        }
    };
	
	public SipFormattedUri(String address, String transport, String domain, String tag, boolean should) {
		super(address, transport, domain, tag);
		formatted = should;
	}
	
    public static SipFormattedUri fromSipUri(SipUri uri, boolean shouldFormat) {
    	// An existing SipFormattedUri is returned as is, whatever shouldFormat says.
    	if (uri instanceof SipFormattedUri) {
			return (SipFormattedUri) uri;
		}
    	
        if (shouldFormat) {

            String uriDisName = uri.displayName;
            // An empty display name falls back to the number.
            final String displayName = TextUtils.isEmpty(uriDisName) ? uri.getNumber() : uriDisName;

            String destination = uri.getNumber().replaceAll(" ", "");
            String rawDest = destination.replace("+", "");

            // The plus-prefixed E.164 form is used unless the digits already equal it, the display
            // name already shows the number with a plus while the destination lacks one, or the
            // destination starts with 000.
            if (!rawDest.equals(PhoneNumbers.toE164(destination, SettingsManagerImpl.getInstance().getCountryCode()))
                    && !(displayName.contains(destination) && displayName.startsWith("+")
                            && !destination.contains("+")) && !destination.startsWith("000")) {
            	destination = StringHelpers.newStringBuilder("+").append(PhoneNumbers.toE164(destination, SettingsManagerImpl.getInstance().getCountryCode()))
                        .toString();
            }
            
            // Display formatting applies to any number containing + or starting with 0.
            if (destination.contains("+") || destination.startsWith("00") || destination.startsWith("0") || destination.startsWith("000")) {
            	destination = PhoneNumbers.formatForDisplay(destination);
            }
            
            // Display names starting with 000 keep the original, unformatted number as address.
            if (uriDisName != null && uriDisName.startsWith("000")) {
            	return new SipFormattedUri(uri.getNumber(), null, displayName, null, true);
            }
            
            // Spaces added by display formatting are stripped again, so the stored address has
            // none.
            destination = destination.replaceAll(" ", "");
            return new SipFormattedUri(destination, null, displayName, null, true);
        }
        if (uri instanceof Phone) {
        	Phone phone = (Phone) uri;
			// A Phone with a label keeps its label in the third argument and its own formatted
			// flag.
			if (TextUtils.isEmpty(phone.label)) {
				return new SipFormattedUri(phone, shouldFormat);
			}
			return new SipFormattedUri(phone.getAddress(), phone.domain, phone.label, phone.phoneType, phone.formatted);
        }
        return new SipFormattedUri(uri, shouldFormat);
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Copies port, transport and paid, which the parent constructor does not take.
	 */
	public SipFormattedUri(SipUri uri, boolean formatted) {
		super(uri.getAddress(), uri.domain, uri.displayName, uri.phoneType);
		this.port = uri.port;
		this.transport = uri.transport;
		this.paid = uri.paid;
		this.formatted = formatted;
	}
	
	public SipFormattedUri(Parcel source) {
        super(source);
    }
	
	public SipFormattedUri(String address) {
		super(address, true);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}

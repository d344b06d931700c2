/*
 * Holds one SIP address with its display data and turns it to and from text. Each constructor
 * sends the address through setAddress, which strips a leading sip, sips, gc or tel scheme and
 * splits out user, domain and port; explicit constructor arguments then replace what was parsed.
 * parse also handles a quoted display name, angle brackets, a ;transport parameter and the scheme.
 * getUri and toUriString rebuild the text, and getFormattedUri caches a formatted copy that
 * depends on paid. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them.
 */
package com.jalvatra.sip;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A SIP address: scheme:user@domain[:port][;transport=x], with the display name and phone type
 * shown for it and whether calls to it are paid. The address given may be a bare user or number,
 * or a full uri, whose user and domain are then taken apart.
 */
public class SipUri implements Parcelable {

    /**
     * Stays "sip" unless parse sees a gc:, sips: or tel: prefix; setAddress strips the prefix from
     * user but never sets this field.
     */
    public String scheme = "sip";
    /** The address as given; getAddress() falls back to the user part. */
    public String address;
    public String user;
    /** The user part as first given, before any display formatting. */
    public String rawNumber;
    /** The user part without spaces, dashes and brackets. */
    public String normalizedNumber;
    /** The user part is a phone number rather than a login. */
    public boolean isPhoneNumber;
    public String domain;
    /**
     * 0 means no port: getUri writes a port only when it is above 0 and a domain is present.
     */
    public int port;
    public String transport;
    public String displayName;
    public String phoneType;
    public boolean paid;
    public boolean formatted;
    public boolean hidden;
    public boolean isGsm;
    /**
     * Boxed so it can stay null; CallActivity carries it through intent extras and casts it back,
     * getting null when the extra is absent.
     */
    public Boolean external;
    public boolean secure;
    public boolean audioOnly;
    public boolean presenceDisabled;
    public boolean typingDisabled;
    public boolean fromUserInput;
    /** Cached getFormattedUri() result, rebuilt when paid changes. */
    public SipFormattedUri formattedUri;

    /**
     * A domain parsed from the address is replaced only by a non-empty domain argument, so new
     * SipUri("bob@host", "", null, null) keeps "host".
     */
    public SipUri(String address, String domain, String displayName, String phoneType) {
        setAddress(address);
        if (!TextUtils.isEmpty(domain)) {
            this.domain = domain;
        }
        this.displayName = displayName;
        this.phoneType = phoneType;
    }

    public SipUri(String user, String domain, int port, String displayName, String transport) {
        this(user, domain, displayName, null);
        // Set after the delegated constructor, so these replace any port parsed from the user
        // string.
        this.port = port;
        this.transport = transport;
    }

    public SipUri(String address, boolean formatted) {
        this(address, null, null, null);
        this.formatted = formatted;
    }

    protected SipUri(Parcel in) {
        scheme = in.readString();
        address = in.readString();
        user = in.readString();
        rawNumber = in.readString();
        domain = in.readString();
        port = in.readInt();
        transport = in.readString();
        displayName = in.readString();
        phoneType = in.readString();
        paid = in.readInt() == 1;
        formatted = in.readInt() == 1;
        hidden = in.readInt() == 1;
        isGsm = in.readInt() == 1;
        // normalizedNumber is not in the parcel; it is rebuilt from user with the same pattern
        // setAddress uses.
        normalizedNumber = user == null ? null : user.replaceAll("[ ()-]", "");
        isPhoneNumber = in.readInt() == 1;
    }

    private void setAddress(String value) {
        address = value;
        String rest = value == null ? "" : value.trim();
        // Only the scheme prefix goes: "sips:bob@host:5061" leaves "bob@host:5061" for the split
        // below.
        rest = rest.replaceFirst("^(sips?|gc|tel):", "");
        int at = rest.indexOf('@');
        if (at >= 0) {
            String host = rest.substring(at + 1);
            rest = rest.substring(0, at);
            int portSep = host.indexOf(':');
            if (portSep >= 0) {
                try {
                    // Keeps the digits up to the first non-digit, so "5061;transport=tls" gives
                    // 5061; an empty or non-numeric port throws, is ignored, and leaves port
                    // unchanged.
                    port = Integer.parseInt(host.substring(portSep + 1).replaceAll("[^0-9].*", ""));
                } catch (NumberFormatException ignored) {
                }
                host = host.substring(0, portSep);
            }
            domain = host;
        }
        user = rest;
        rawNumber = rest;
        // For example "+1 (23) 45-67" becomes "+1234567", which the next line counts as a phone
        // number; a login such as "bob" does not match.
        normalizedNumber = rest.replaceAll("[ ()-]", "");
        isPhoneNumber = normalizedNumber.matches("\\+?[0-9]+");
    }

    /** Reads "Name" &lt;sip:user@domain&gt;, &lt;sip:user@domain&gt;, sip:user@domain or a bare user. */
    public static SipUri parse(String value) {
        String s = value == null ? "" : value.trim();
        String name = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            name = s.substring(0, lt).trim().replace("\"", "");
            int gt = s.indexOf('>', lt);
            // Without a closing '>', the rest of the string after '<' is taken.
            s = s.substring(lt + 1, gt > lt ? gt : s.length());
        }
        int params = s.indexOf(';');
        String transport = null;
        if (params >= 0) {
            // Everything after the first ';' is kept with "transport=" removed, so "transport=tcp"
            // yields "tcp", and any other parameters stay in the value.
            transport = s.substring(params + 1).replace("transport=", "");
            s = s.substring(0, params);
        }
        // s still carries its scheme here; setAddress strips it from user, and the next lines
        // record it in scheme.
        SipUri uri = new SipUri(s, null, TextUtils.isEmpty(name) ? null : name, null);
        if (s.startsWith("gc:") || s.startsWith("sips:") || s.startsWith("tel:")) {
            // A plain "sip:" prefix matches none of these tests, so the default scheme stays.
            uri.scheme = s.substring(0, s.indexOf(':'));
        }
        uri.transport = transport;
        return uri;
    }

    public String getUser() {
        return user;
    }

    public String getNumber() {
        return user;
    }

    public String getAddress() {
        return TextUtils.isEmpty(address) ? user : address;
    }

    /** scheme:user[@domain[:port]][;transport=x] */
    public String getUri() {
        StringBuilder sb = new StringBuilder(scheme).append(':').append(user);
        if (!TextUtils.isEmpty(domain)) {
            sb.append('@').append(domain);
            if (port > 0) {
                sb.append(':').append(port);
            }
        }
        if (!TextUtils.isEmpty(transport)) {
            // A transport that already starts with ';' is appended as is; otherwise "tcp" gives,
            // for example, "sip:bob@host:5060;transport=tcp".
            sb.append(transport.startsWith(";") ? "" : ";transport=").append(transport);
        }
        return sb.toString();
    }

    /** getUri(), as "name" &lt;uri&gt; when there is a display name. */
    public String toUriString() {
        if (TextUtils.isEmpty(displayName)) {
            return getUri();
        }
        return "\"" + displayName + "\" <" + getUri() + ">";
    }

    public SipFormattedUri getFormattedUri() {
        // Rebuilt when absent or when paid has changed since it was built; paid is then stamped on
        // the result so the next call can compare.
        if (formattedUri == null || formattedUri.paid != paid) {
            formattedUri = SipFormattedUri.fromSipUri(this, paid);
            formattedUri.paid = paid;
        }
        return formattedUri;
    }

    @Override
    public String toString() {
        return toUriString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scheme);
        dest.writeString(address);
        dest.writeString(user);
        dest.writeString(rawNumber);
        dest.writeString(domain);
        dest.writeInt(port);
        dest.writeString(transport);
        dest.writeString(displayName);
        dest.writeString(phoneType);
        dest.writeInt(paid ? 1 : 0);
        dest.writeInt(formatted ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(isGsm ? 1 : 0);
        dest.writeInt(isPhoneNumber ? 1 : 0);
    }

    public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {
        @Override
        public SipUri createFromParcel(Parcel source) {
            return new SipUri(source);
        }

        @Override
        public SipUri[] newArray(int size) {
            return new SipUri[size];
        }
    };
}

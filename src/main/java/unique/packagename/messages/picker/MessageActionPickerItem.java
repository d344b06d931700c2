/*
 * Carries a picker type together with its selected flag, and writes and reads both through a
 * Parcel so items can travel in Bundles and Intents.
 */
package unique.packagename.messages.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageActionPickerItem implements Parcelable {

    public boolean selected;
    public MessageActionPickerTypes type;

    /**
     * New items start unselected.
     */
    public MessageActionPickerItem(MessageActionPickerTypes type) {
        this.selected = false;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by ordinal, with -1 for null, so GALLERY writes 1; the order of the
        // enum constants therefore decides which type is read back.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, int then byte; swapping either side
     * would corrupt both values.
     */
    public MessageActionPickerItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : MessageActionPickerTypes.values()[tmpType];
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MessageActionPickerItem> CREATOR = new Parcelable.Creator<MessageActionPickerItem>() {
        @Override
        public MessageActionPickerItem createFromParcel(Parcel source) {
            return new MessageActionPickerItem(source);
        }

        @Override
        public MessageActionPickerItem[] newArray(int size) {
            return new MessageActionPickerItem[size];
        }
    };
}

/*
 * Carries a single string id that Gson maps to the JSON key "id", and only when Gson is set to
 * honour @Expose. The class is Parcelable, so the id can be written to and read back from a Parcel
 * through CREATOR.
 */
package unique.packagename.events.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetadataReplay implements Parcelable {
    @Expose
    @SerializedName("id")
    public String replayId;

    /* Parcelable Implementation */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replayId);
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so adding a field means changing
     * both together.
     */
    public MetadataReplay(Parcel in){
        replayId = in.readString();
    }

    /**
     * Empty constructor lets Gson or callers build an instance and set replayId afterwards.
     */
    public MetadataReplay() {

    }

    /**
     * Static CREATOR that Android's Parcel machinery looks up by this exact name to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<MetadataReplay> CREATOR = new Parcelable.Creator<MetadataReplay>() {
        @Override
        public MetadataReplay createFromParcel(Parcel in) {
            return new MetadataReplay(in);
        }

        @Override
        public MetadataReplay[] newArray(int size) {
            return new MetadataReplay[size];
        }
    };
}

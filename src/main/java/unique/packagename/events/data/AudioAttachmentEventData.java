/*
 * Describes an audio message attachment stored as a WAV file, building on the image attachment
 * event with its own mime type, extension, attachment type and content URI. On creation it reads
 * the file's playback length in milliseconds through MediaMetadataRetriever and stores it as text
 * under data4. toReplayJson reuses that stored value and re-reads the file only when the value is
 * missing or not positive, then serializes it together with the replied-to event's conference id.
 * Parcel and cursor construction are left entirely to the superclass.
 */
package unique.packagename.events.data;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvatra.sip.SipFormattedUri;

import app.util.StringHelpers;

import java.io.IOException;
import java.util.UUID;

import events.json.EventFileMeta;
import unique.packagename.events.EventsContract;
import unique.packagename.events.json.MetadataReplay;

public class AudioAttachmentEventData extends ImageAttachmentEventData {

  public static final Parcelable.Creator<AudioAttachmentEventData> CREATOR =
      new Parcelable.Creator<AudioAttachmentEventData>() {
        public AudioAttachmentEventData createFromParcel(Parcel in) {
          return new AudioAttachmentEventData(in);
        }

        public AudioAttachmentEventData[] newArray(int size) {
          return new AudioAttachmentEventData[size];
        }
      };

  public AudioAttachmentEventData(SipFormattedUri contact, long timestamp, int isNew, String path) {
    super(contact, timestamp, isNew, path);
    subType = 4;
    int duration = extractDuration(path);
    data.put("data4", Integer.toString(duration));
  }

  public static AudioAttachmentEventData create(SipFormattedUri contact, String path) {
    long timestamp = StringHelpers.nowMillis();
    AudioAttachmentEventData e = new AudioAttachmentEventData(contact, timestamp, 0, path);
    // The conference id is six characters of a random UUID, taken after skipping its first two.
    e.confId = UUID.randomUUID().toString().substring(2, 8);
    return e;
  }

  public AudioAttachmentEventData() { // required for
    // Instantiation
  }

  public AudioAttachmentEventData(EventData copy) {
    super(copy);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  public AudioAttachmentEventData(Parcel in) {
    super(in);
  }

  @Override
  public String getMimeType() {
    return "audio/wav";
  }

  @Override
  public String getFileExtension() {
    return ".wav";
  }

  @Override
  public int getAttachmentType() {
    return 2;
  }

  @Override
  public Uri getContentUri() {
    return EventsContract.Audio.contentUri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public AudioAttachmentEventData(Cursor c) {
    super(c);
  }

  @Override
  public EventData newInstance() {
    return new AudioAttachmentEventData();
  }

  @Override
  public String getTitle() {
    return super.getTitle();
  }

  @Override
  public String toReplayJson() {
    EventFileMeta meta = new EventFileMeta();

    String dataDuration = getDataValue("data4");
    // An absent or empty data4 counts as 0, which sends the code below back to the file.
    int duration = (TextUtils.isEmpty(dataDuration)) ? 0 : Integer.parseInt(dataDuration);

    if (duration > 0) {
      meta.duration = duration;
    } else {
      duration = extractDuration(getLocalFilePath());
      meta.duration = duration;
    }

    EventData rep = this.replay;
    // A reply is linked only through the replied-to event's conference id, not the whole event.
    if (rep != null) {
      MetadataReplay mrep = new MetadataReplay();
      mrep.replayId = rep.confId;
      meta.replyTo = mrep;
    }

    return new Gson().toJson(meta);
  }

  /**
   * Returns the duration in milliseconds, or 0 when the file is absent, has no duration metadata
   * or is rejected by the retriever. NumberFormatException is an IllegalArgumentException, so a
   * non-numeric value also ends in 0.
   */
  public final int extractDuration(String path) {
    if (StringHelpers.fileExists(path)) {
      try {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        String durationtext;
        try {
          metaRetriever.setDataSource(path);
          durationtext = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
          // Releasing in finally frees the retriever even when setDataSource throws.
          metaRetriever.release();
        }
        if (TextUtils.isEmpty(durationtext)) {
          return 0;
        }
        return Integer.parseInt(durationtext);
      } catch (IllegalArgumentException | IOException e) {
        Log.e("AudioAttachmentEventD", "Cannot calculate duration for:" + path, e);
      }
    }
    return 0;
  }


}

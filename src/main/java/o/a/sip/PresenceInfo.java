/*
 * Holds a contact's presence: status code, text, SIP URI, and timestamps for avatar and video
 * profile changes and for the last update. equals and hashCode treat two instances as the same
 * presence without looking at lastUpdate. toString prints only the status, the text and the two
 * change times.
 */
package o.a.sip;

import com.jalvatra.sip.SipUri;

/**
 * Contains data related to contact's presence.
 */
public class PresenceInfo
{

    public int presenceStatus = 0;
    public String presenceText = null;
    public long avatarLastChange = 0;
    public long videoProfileLastChange = 0;
    public long lastUpdate = 0;
    public SipUri uri;

    public PresenceInfo()
    {

    }

    /**
     * videoProfileLastChange keeps its default of 0 with this constructor.
     */
    public PresenceInfo(SipUri uri, int presenceStatus, String presenceText, long avatarLastChange, long lastUpdate)
    {
        this.uri = uri;
        this.presenceStatus = presenceStatus;
        this.presenceText = presenceText;
        this.avatarLastChange = avatarLastChange;
        this.lastUpdate = lastUpdate;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresenceInfo that = (PresenceInfo) o;

        // lastUpdate is not compared, so two snapshots that differ only in that time are equal.
        if (presenceStatus != that.presenceStatus) return false;
        if (avatarLastChange != that.avatarLastChange) return false;
        if (videoProfileLastChange != that.videoProfileLastChange) return false;
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) return false;
        return !(presenceText != null ? !presenceText.equals(that.presenceText) : that.presenceText != null);

    }

    @Override
    public int hashCode()
    {
        // Uses a subset of the fields that equals compares, leaving out videoProfileLastChange, so
        // equal objects still get equal hashes.
        int result = uri != null ? uri.hashCode() : 0;
        result = 31 * result + presenceStatus;
        result = 31 * result + (presenceText != null ? presenceText.hashCode() : 0);
        // Folds the 64-bit time into an int by XORing its high and low halves.
        result = 31 * result + (int) (avatarLastChange ^ (avatarLastChange >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("PresenceInfo{");
        sb.append("mPresenceStatus=").append(presenceStatus);
        sb.append(", mPresenceText='");
        sb.append(presenceText).append('\'').append(", mAvatarLastChange=");
        sb.append(avatarLastChange);
        sb.append(", mVideoProfileLastChange=").append(videoProfileLastChange);
        sb.append('}');
        return sb.toString();
    }
}

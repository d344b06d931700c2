/*
 * Watches message broadcasts for a summary of the form "Voice-Message: N/M" in the
 * EXTRA_MESSAGE_BODY extra. It starts EventsSyncService whenever the first number grows past the
 * last one seen.
 */
package o.a.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.events.sync.EventsSyncService;

public class VoiceMessageReceiver
{
    /**
     * Group 1 is the first count and group 2 the second, so "Voice-Message: 3/10" gives 3 and 10.
     */
    public final static Pattern VOICE_MESSAGE_PATTERN = Pattern.compile("Voice-Message: ([0-9]+)/([0-9]+)");

    /**
     * Starts at 0, so the first summary with a nonzero first count triggers a sync.
     */
    public int lastVoiceMessageCount;
    public BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Matcher matcher = VOICE_MESSAGE_PATTERN.matcher(intent.getStringExtra("EXTRA_MESSAGE_BODY"));
            Pair<Integer, Integer> voiceMessagePair;
            if (matcher.find()) {
                voiceMessagePair = new Pair<>(Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2)));
            } else {
                voiceMessagePair = null;
            }
            // A body without a match leaves the stored count unchanged.
            if (voiceMessagePair != null) {
                StringBuilder sb = new StringBuilder("mVoiceMessagesCount=");
                sb.append(voiceMessagePair.first);
                sb.append(" mVoiceMessagesAll=").append(voiceMessagePair.second);
                sb.toString();
                // Only a rise triggers a sync, but every summary updates the stored count: going
                // from 3 to 1 does nothing, and then going from 1 to 2 syncs again.
                if (voiceMessagePair.first > lastVoiceMessageCount) {
                    EventsSyncService.start(context);
                }
                lastVoiceMessageCount = voiceMessagePair.first;
            }
        }
    };
}

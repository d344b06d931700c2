/*
 * Dialpad key that types one of several characters into the bound text view. On release, a press
 * types the first character unless isFeedbackEnabled has already typed the second one and set
 * charIndex to 1, in which case the release just resets the index. Message 1 on cycleHandler, when
 * sent, replaces the last typed character with the key's next character, vibrates and reposts
 * itself every 600 ms. charIndex is the state shared by the press, release and cycle handling, and
 * detaching from the window stops the cycle.
 */
package app.dialpad.keys;

import android.content.Context;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.TextView;

import unique.packagename.VippieApplication;
import unique.packagename.widget.Button;

/**
 * {@link Button} for dialpad keys that can enter one of several characters.
 * While the cycle message is repeated, the last typed character is replaced
 * by the next one of the key's characters.
 */
public class MultiTapButton extends TextBackspaceButton {

    /**
     * The typeface is shared by all keys and created on the first setVippieLikeFont call, so the
     * font asset is loaded only once.
     */
    public static Typeface mediumTypeface;

    public Handler cycleHandler;
    /**
     * Must be set through setCharacters before any press. Index 0 is typed on a plain release and
     * index 1 on a long press.
     */
    public String[] characters;
    /**
     * Index of the character this key last typed during a long press or cycle. A value of 0 means
     * no long press is active.
     */
    public int charIndex;
    public SoundPool soundPool;

    public MultiTapButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        cycleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    deleteLastChar();
                    charIndex++;
                    // The index wraps around. With characters {"2","a","b","c"} and charIndex 3,
                    // the next message sets charIndex to 0 and types "2".
                    if (charIndex >= characters.length) {
                        charIndex = 0;
                    }

                    String sign = characters[charIndex];
                    // Appending after deleteLastChar replaces the previous character rather than
                    // adding a second one.
                    textView.append(sign);

                    Vibrator vibrator = getVibrator();
                    if (vibrator != null) {
                        vibrator.vibrate(getVibrationTime());
                    }

                    // Reposting keeps the cycle going every 600 ms until onDetachedFromWindow
                    // removes the pending message.
                    cycleHandler.sendEmptyMessageDelayed(1, 600);
                }
            }
        };
    }

    @Override
    public boolean isFeedbackEnabled() {
        // A key with a single character has nothing to cycle to, so a long press types nothing and
        // the release types that character. With more characters, the second one is typed and
        // charIndex is set to 1, which stops the release from also typing the first one. The
        // method returns false either way.
        if (characters.length > 1) {
            super.playFeedback();
            String sign = characters[1];
            textView.append(sign);
            charIndex = 1;

            return false;
        }

        return false;
    }

    /**
     * Release handler for press event that should paste the first char to text
     * view if long press wasn't detected. Otherwise, reset the char index.
     */
    @Override
    public void clearFeedback() {
        // A non-zero index means a long press has already typed a character, so the release only
        // resets the index.
        if (charIndex == 0) {
            super.playFeedback();
            String sign = characters[0];
            textView.append(sign);
        } else {

            charIndex = 0;
        }
    }

    /*********************************************************************************
     * SOUND
     ********************************************************************************/

    @Override
    public SoundPool getSoundPool() {
        return soundPool;
    }

    @Override
    public void playFeedback() {
        /* Intentionally empty; feedback is played through super.playFeedback() */
    }

    @Override
    public void setSoundPending(boolean soundPending) {
        // Stores the value in the inherited soundPending field.
        this.soundPending = soundPending;
    }

    public void setCharacters(String[] characters) {
        this.characters = characters;
    }

    public void setSoundPool(SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    /*********************************************************************************
     * UTIL
     ********************************************************************************/

    public static void setVippieLikeFont(TextView tv) {
        if (MultiTapButton.mediumTypeface == null) {
            MultiTapButton.mediumTypeface = Typeface.createFromAsset(VippieApplication.assetManager, "fonts/Roboto-Medium.ttf");
        }

        tv.setTypeface(MultiTapButton.mediumTypeface);
    }

    /*********************************************************************************
     * LIFECYCLE
     ********************************************************************************/

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removing message 1 stops the cycle from editing the text view after the key detaches.
        // The superclass has already cleared textView at this point.
        cycleHandler.removeMessages(1);

        soundPool = null;
    }
}

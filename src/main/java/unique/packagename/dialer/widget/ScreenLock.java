/*
 * Turns an incoming-call screen into a slide-to-act control. The user drags the answer, video or
 * reject button sideways, and a ScreenLockListener callback fires once the button crosses a
 * threshold set relative to another button's position. The constructor inflates the layout and
 * sends touches on all three buttons to onTouch. On press, onTouch shows only the touched button
 * plus animated arrows; on drag it moves the button with the finger and checks thresholds; on
 * release it snaps the button back and restores the idle layout. videoEnabled decides whether the
 * video button returns on release, and actionEnabled gates the callbacks.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public class ScreenLock extends RelativeLayout implements View.OnTouchListener {

    /**
     * Starts as a do-nothing implementation so onTouch can call it unconditionally before
     * setScreenLockListener replaces it.
     */
    public ScreenLockListener listener = new ScreenLockListener() {
        @Override
        public void onAcceptVideo() {
        }

        @Override
        public void onEndCall() {
        }

        @Override
        public void onAcceptCall() {
        }
    };
    public boolean videoEnabled = true;
    /**
     * Cleared just before a callback fires; while it is false, further threshold crossings only
     * log.
     */
    public boolean actionEnabled = true;

    public TextView hintText;
    public RelativeLayout rootLayout;
    public View callEndView;
    public ImageView arrowLeft;
    public ImageView arrowRight;

    public View acceptCallView;
    public View acceptVideoView;

    /**
     * The button's x at press, so that release can put the dragged button back there.
     */
    public float startX;
    /**
     * Difference between the button's x and the finger's raw screen x at press; adding the current
     * raw x during a move keeps the same grab point under the finger.
     */
    public float dragOffset;

    public interface ScreenLockListener {
        void onEndCall();

        void onAcceptCall();

        void onAcceptVideo();
    }

    public ScreenLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so every view field stays null there.
        if (isInEditMode())
            return;
        LayoutInflater inf = LayoutInflater.from(getContext());
        inf.inflate(R.layout.new_calling_screenlock, this);
        hintText = (TextView) findViewById(R.id.screen_lock_text);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        acceptCallView = rootLayout.findViewById(R.id.active_main_accept_call);
        acceptVideoView = rootLayout.findViewById(R.id.active_main_accept_video);
        // The video button starts hidden and appears only through setVideoEnabled(true), or on a
        // release while videoEnabled is true.
        acceptVideoView.setVisibility(GONE);
        callEndView = rootLayout.findViewById(R.id.active_main_call_end);
        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowRight.setVisibility(View.GONE);
        arrowLeft.setVisibility(View.GONE);
        // One listener serves all three buttons and tells them apart by view id.
        callEndView.setOnTouchListener(this);
        acceptCallView.setOnTouchListener(this);
        acceptVideoView.setOnTouchListener(this);
    }

    public void setScreenLockListener(ScreenLockListener listener) {
        this.listener = listener;
    }

    /**
     * Only shows the button; passing false just records the flag, which the next release applies
     * by hiding it.
     */
    public void setVideoEnabled(boolean enabled) {
        AppLogger.log.info("ScreenLock + setVideoEnabled "+enabled);
        this.videoEnabled = enabled;
        if (enabled)
            acceptVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a repeating hint: over 1.5 seconds the arrow fades in from transparent while sliding
     * one of its own widths right or left, then restarts. Each call returns a new set, and onTouch
     * starts one per visible arrow on press.
     */
    public final AnimationSet createArrowAnimation(boolean toRight) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1500);

        TranslateAnimation translateAnimation = null;

        if (toRight)
            translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        else
            translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        translateAnimation.setRepeatMode(Animation.RESTART);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setDuration(1500);
        translateAnimation.setFillAfter(true);

        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        return animationSet;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking strips the pointer index bits, so the action compares against the plain
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Pressing a button hides the other two and shows an arrow on each side it can
                // travel: answer slides right, reject slides left, and video gets both arrows.
                switch (view.getId()) {
                    case R.id.active_main_accept_call:
                        hintText.setText(R.string.screen_lock_slide_answer);
                        acceptCallView.setVisibility(VISIBLE);
                        acceptVideoView.setVisibility(GONE);
                        callEndView.setVisibility(GONE);
                        arrowRight.setImageResource(R.drawable.lock_answer);
                        arrowRight.setVisibility(View.VISIBLE);
                        arrowLeft.setVisibility(GONE);
                        arrowRight.startAnimation(createArrowAnimation(true));
                        break;

                    case R.id.active_main_accept_video:
                        hintText.setText(R.string.screen_lock_slide_answer);
                        acceptCallView.setVisibility(GONE);
                        acceptVideoView.setVisibility(VISIBLE);
                        callEndView.setVisibility(GONE);
                        arrowRight.setImageResource(R.drawable.lock_video_right);
                        arrowRight.setVisibility(View.VISIBLE);
                        arrowLeft.setImageResource(R.drawable.lock_video_left);
                        arrowLeft.setVisibility(View.VISIBLE);
                        arrowRight.startAnimation(createArrowAnimation(true));
                        arrowLeft.startAnimation(createArrowAnimation(false));
                        break;

                    case R.id.active_main_call_end:
                        hintText.setText(R.string.screen_lock_slide_reject);
                        acceptCallView.setVisibility(GONE);
                        acceptVideoView.setVisibility(GONE);
                        callEndView.setVisibility(VISIBLE);
                        arrowLeft.setImageResource(R.drawable.lock_reject);
                        arrowLeft.setVisibility(View.VISIBLE);
                        arrowRight.setVisibility(GONE);
                        arrowLeft.startAnimation(createArrowAnimation(false));
                        break;
                }
                startX = view.getX();
                // Example: a button at x 100 pressed at raw x 130 gives an offset of -30, so a
                // move to raw x 330 places the button at 300.
                dragOffset = view.getX() - event.getRawX();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A zero duration makes the snap-back immediate rather than animated.
                view.animate().x(startX).setDuration(0).start();
                hintText.setText(R.string.screen_lock_slide_to_answer_or_reject);
                acceptCallView.setVisibility(VISIBLE);
                if(videoEnabled)
                    acceptVideoView.setVisibility(VISIBLE);
                else
                    acceptVideoView.setVisibility(GONE);
                callEndView.setVisibility(VISIBLE);
                arrowLeft.clearAnimation();
                arrowLeft.setVisibility(View.GONE);
                arrowRight.clearAnimation();
                arrowRight.setVisibility(View.GONE);
                break;

            case MotionEvent.ACTION_MOVE:
                view.animate().x(dragOffset + event.getRawX()).setDuration(0).start();
                float translatedX = view.getX();
                // Each action fires only once, when the dragged button reaches another button's position
                switch (view.getId()) {
                    case R.id.active_main_accept_call:
                        double acceptCallTreshold = 0.9;
                        // Answer fires past 90 percent of the reject button's x; with the reject
                        // button at 500, the dragged button must exceed 450.
                        if (translatedX > callEndView.getX() * acceptCallTreshold) {
                            AppLogger.log.info("ScreenLock + AcceptCall ");
                            AppLogger.log.info("ScreenLock + acceptAudioCall ");
                            // The flag is cleared before calling out, so later move events past
                            // the threshold only log.
                            if (actionEnabled) {
                                actionEnabled = false;
                                listener.onAcceptCall();
                            }
                        }
                        break;

                    case R.id.active_main_accept_video:
                        double acceptVideoThresholdEndCall = 0.9;
                        double acceptVideoThresholdAcceptCall = 1.1;
                        // Video fires when dragged left below 110 percent of the answer button's x
                        // or right beyond 90 percent of the reject button's x; with answer at 100
                        // and reject at 500, that means below 110 or above 450.
                        if (translatedX < acceptCallView.getX() * acceptVideoThresholdAcceptCall
                                || translatedX > callEndView.getX() * acceptVideoThresholdEndCall) {
                            AppLogger.log.info("ScreenLock + AcceptVideo ");
                            if (actionEnabled) {
                                actionEnabled = false;
                                listener.onAcceptVideo();
                            }
                        }
                        break;
                    case R.id.active_main_call_end:
                        double endCallThreshold = 1.1;
                        // Reject fires below 110 percent of the answer button's x, for example
                        // below 110 when the answer button sits at 100.
                        if (translatedX < acceptCallView.getX() * endCallThreshold) {
                            AppLogger.log.info("ScreenLock + EndCall ");
                            if (actionEnabled) {
                                actionEnabled = false;
                                listener.onEndCall();
                            }
                        }
                        break;
                }
                break;
        }
        rootLayout.invalidate();
        // Returning true consumes each event, so the pressed button keeps receiving the move and
        // up events of its gesture.
        return true;
    }
}

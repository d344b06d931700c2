/*
 * Three-frame animation driven by a Handler. Message 1 calls advanceStage, which cycles stage
 * through 1, 2 and 3, loads the matching drawable, redraws and queues the next message. Frames 2
 * and 3 stay for shortDelay and frame 1 for longDelay; setUpdateDelay changes only shortDelay.
 * Removing message 1 stops the cycle, which happens in stopAnimation, on detach and on any
 * visibility other than VISIBLE.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cloudphone.xwebphone.R;

public class SendingIndicator extends AppCompatImageView {
	public static final int initialStage = 0;
	public Handler handler;

	public Bitmap frame;
	public Context context;

	public int shortDelay = 1000;
	public int longDelay = 1000;

	/**
	 * advanceStage only ever sets 1, 2 or 3; loadFrame falls back to frame 1 for any other value.
	 */
	public int stage = 1;

	public SendingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					advanceStage();
				}
			}
		};

		this.context = context;
		loadFrame();
	}

	public final void scheduleNextFrame(int delay) {
		if(handler != null){
			// Each call queues one more message, so callers check hasMessages(1) first to avoid
			// running two cycles at once.
			Message msg = handler.obtainMessage(1);
			handler.sendMessageDelayed(msg, delay);
		}
	}

	public void stopAnimation() {
		if(handler != null)
			handler.removeMessages(1);
	}

	public final void advanceStage() {
		switch(stage) {
			case 1:
				stage = 2;
				scheduleNextFrame(shortDelay);
				break;

			case 2:
				stage = 3;
				scheduleNextFrame(shortDelay);
				break;

			case 3:
				stage = 1;
				scheduleNextFrame(longDelay);
				break;
		}
		loadFrame();
		invalidate();
	}

	public void loadFrame() {
		Resources res = context.getResources();
		switch(stage) {
			case 1:
				frame = BitmapFactory.decodeResource(res, R.drawable.ic_sending1);
				break;

			case 2:
				frame = BitmapFactory.decodeResource(res, R.drawable.ic_sending2);
				break;

			case 3:
				frame = BitmapFactory.decodeResource(res, R.drawable.ic_sending3);
				break;
			default:
				frame = BitmapFactory.decodeResource(res, R.drawable.ic_sending1);
				break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
        // The bitmap is skipped in the layout editor preview; otherwise it is drawn at the
        // top-left, beneath what the ImageView draws itself.
        if(!(this.isInEditMode() == true))
			canvas.drawBitmap(frame, 0, 0, null);
		super.onDraw(canvas);
	}

	public void setUpdateDelay(int delay) {
		this.shortDelay = delay;
	}

	@Override
	public void setVisibility(int visibility) {
		// Hiding stops the cycle, but showing again does not restart it; advanceStage must be
		// called for that.
		if(visibility != View.VISIBLE)
			stopAnimation();
		super.setVisibility(visibility);
	}

}

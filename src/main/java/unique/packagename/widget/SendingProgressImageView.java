/*
 * Status icon for a sent message. Any non-empty error message shows the undelivered icon whatever
 * the status; otherwise the status picks the icon. All icons are loaded once, when each view is
 * constructed.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cloudphone.xwebphone.R;

public class SendingProgressImageView extends AppCompatImageView {

	public AnimationDrawable animatedSending = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.anim_sending_progress);
	public Drawable sentDrawable = getContext().getResources().getDrawable(R.drawable.sent);
	public Drawable deliveredDrawable = getContext().getResources().getDrawable(R.drawable.delivered);
	public Drawable readDrawable = getContext().getResources().getDrawable(R.drawable.read);
	public Drawable undeliveredDrawable = getContext().getResources().getDrawable(R.drawable.undelivered);

	public SendingProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(int status, String errorMessage, boolean read) {
		if (TextUtils.isEmpty(errorMessage)) {
			// Status 0 shows and starts the progress animation, 1 and -2 show sent, and 2 shows
			// delivered. Status 3 shows read only when read is true and delivered otherwise. Any
			// other status leaves the current image unchanged.
			switch (status) {
				case 2:
					setImageDrawable(deliveredDrawable);
					break;
				case 0:
					setImageDrawable(animatedSending);
					animatedSending.start();
					break;
				case -2:
				case 1:
					setImageDrawable(sentDrawable);
					break;
				case 3:
					if (read)
						setImageDrawable(readDrawable);
					else
						setImageDrawable(deliveredDrawable);
					break;
			}
		}
		else {
			setImageDrawable(undeliveredDrawable);
		}
	}
}

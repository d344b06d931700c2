/*
 * Text view that shrinks its font so the current text fits the available width. The size ranges
 * from a maximum of 40 dp by default down to 8 dp, both converted to pixels in the constructor.
 * fitTextToWidth recomputes the size on measure, on width change and on text change,
 * binary-searching for the largest size that stays under the width limit.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class TextLengthDependantTextView extends MainTextView{
	public Context context;

	public int maxTextSize = 40;
	/**
	 * Holds pixels once the constructor has converted it; the initial 40 is in dp only until then.
	 */
	public int textSize = maxTextSize;
	public int minTextSize = 8;
	public Paint paint;

	public TextLengthDependantTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// A separate Paint is resized for trial measurements so the view's own paint is untouched
		// while searching.
		paint = new Paint();
		paint.set(getPaint());
		textSize = MyFirebaseMessagingService.MessagingUtils.dpToPx(this.context, maxTextSize);
		minTextSize = MyFirebaseMessagingService.MessagingUtils.dpToPx(this.context, 8);
	}

	public final void fitTextToWidth(String text, int availableWidth) {
		// A zero width, as before the first layout, leaves the text size as it is.
		if (availableWidth <= 0)
			return;

		final int widthLimit = availableWidth - this.getPaddingLeft() - this.getPaddingRight();

		paint.set(getPaint());

		paint.setTextSize(textSize);
		if (paint.measureText(text) > widthLimit) {
			float high = textSize;
			float low = minTextSize;
			// The search stops once the range is within 1 px and applies low, a size that fit or
			// the minimum. From 40 down to 8 px, the 32 px range halves five times to 1 px.
			while (high - low > 1f) {
				float midValue = (high + low) / 2;
				paint.setTextSize(midValue);
				if (paint.measureText(text) >= widthLimit) {
					high = midValue;
				} else {
					low = midValue;
				}
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
		} else
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		final int height = this.getMeasuredHeight();
		// The width from the measure spec, rather than the measured width, is the fitting limit,
		// and it is kept alongside the height super computed.
		fitTextToWidth(this.getText().toString(), width);
		this.setMeasuredDimension(width, height);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw)
			fitTextToWidth(getText().toString(), w);
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// getWidth is 0 before layout, so text set early is fitted later by onMeasure.
		fitTextToWidth(text.toString(), getWidth());
	}

	public void setMaxSizeInDP(int size) {
		// Changes only the upper bound and does not refit; the next measure or text change applies
		// it.
		textSize = MyFirebaseMessagingService.MessagingUtils.dpToPx(context, size);
	}
}

/*
 * Image view that, after its normal drawing, strokes a rounded border when borderColor is
 * positive. borderColor is read as a color resource id.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView{

	public int cornerRadius = 30;
	public int borderColor;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(borderColor > 0) {
			// With the default radius of 30, the stroke is 10 px and the offset is 5. The
			// rectangle reaches 5 px past each edge, so only the inner 5 px of the stroke shows.
			int strokeWidth = cornerRadius / 3;
			int offset = strokeWidth / 2;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(borderColor));
			RectF rect = new RectF(0 - offset, 0 - offset, canvas.getWidth() + offset, canvas.getHeight() + offset);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		}
	}

}

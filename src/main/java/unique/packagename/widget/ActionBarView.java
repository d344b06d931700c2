/*
 * Header bar that inflates action_bar_view into itself and holds its title, subtitle, avatar and
 * typing views in public fields for subclasses such as ConversationActionBarView. Its back button
 * calls onBackPressed on the hosting Activity.
 */
package unique.packagename.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class ActionBarView extends LinearLayout {

	public TextView subtitle;
	public TextView title;
	public SendingIndicator typingIndicator;
	public View typingCount;
	public TextView typingText;
	public ImageView avatar;
	
	/**
	 * Inflation and view lookup happen during construction, so the fields are filled once the
	 * constructor returns.
	 */
	public ActionBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initViews();
	}

	public void initViews(){
		inflate(getContext(), R.layout.action_bar_view, this);
		
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button does something only when the view's context is an Activity
				// itself; with any other context the click is ignored.
				if(getContext() instanceof  Activity){
					((Activity)getContext()).onBackPressed();
				}
			}
		});
		
		subtitle = (TextView) findViewById(R.id.subtitle);
		title = (TextView) findViewById(R.id.name);
		avatar = (ImageView) findViewById(R.id.title_avatar);
		typingCount = findViewById(R.id.typing_cnt);
		typingText = (TextView) findViewById(R.id.typing_text);
		typingIndicator = (SendingIndicator) findViewById(R.id.typing);
	}
	
	public TextView getSubTittleView(){
		return subtitle;
	}
	
	public TextView getTittleView(){
		return title;
	}
	
	/**
	 * The size is in raw pixels, not sp, and only the title changes.
	 */
	public void setTextSize(float textSize) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}

/*
 * Collapsible header bar that inflates collapsing_action_bar_view and holds its title, subtitle,
 * contact status and presence icon. CollapsingToolbarHeaderBehavior moves it and resizes its title
 * as the app bar scrolls.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class CollapseActionBarView extends LinearLayout {

	public TextView subtitle;
	public TextView title;
	public TextView contactStatus;
	public ImageView presenceIcon;
	
	public CollapseActionBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		inflate(getContext(), R.layout.collapsing_action_bar_view, this);		
		subtitle = (TextView) findViewById(R.id.subtitle);
		title = (TextView) findViewById(R.id.name);
		contactStatus = (TextView) findViewById(R.id.contact_status);
		presenceIcon = (ImageView) findViewById(R.id.presence_icon);
	}
	
	/**
	 * icon is a drawable resource id, set as the background. Nothing in this class hides the icon
	 * again once it is shown.
	 */
	public void showPresenceIcon(int icon){
		presenceIcon.setBackgroundResource(icon);
		presenceIcon.setVisibility(VISIBLE);
	}
	
	public TextView getSubTittleView(){
		return subtitle;
	}
	
	public TextView getTittleView(){
		return title;
	}
	
	/**
	 * The size is in raw pixels, and only the title changes.
	 */
	public void setTextSize(float textSize) {
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}

/*
 * A header view that puts its own title_bar layout inside itself, links the back image to a
 * BackButtonListener and shows a label. The label text is read from the XML attributes during
 * construction. getLabel and setLabel both go through labelView, which is found once the layout
 * has been inflated.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.base.ThemeAttributes;
import app.base.policy.BackButtonListener;

public class TitleBar extends RelativeLayout
{
	/**
	 * Set only in the constructor. getLabel and setLabel rely on it already being set when they
	 * run.
	 */
	public TextView labelView ;
	
	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs) ;

		TypedArray attributes = context.obtainStyledAttributes(attrs, ThemeAttributes.THEME_ATTRS_C) ;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		// Inflating with this view as the root adds the layout's children here. That is why the
		// findViewById calls that follow can find the button and the label.
		inflater.inflate(R.layout.title_bar, this) ;
		
		ImageView backBtn = (ImageView) findViewById(R.id.title_back_btn) ;
		labelView = (TextView) findViewById(R.id.title_label) ;
		
		backBtn.setOnClickListener(new BackButtonListener(this, context)) ;
		// Index 0 is the first attribute in ThemeAttributes.THEME_ATTRS_C. If that attribute is unset,
		// this gives null and the label stays empty.
		setLabel(attributes.getString(0)) ;
	}
	
	public String getLabel()
	{
		return labelView.getText().toString() ;
	}
	
	public void setLabel(String label)
	{
		labelView.setText(label) ;
	}
}

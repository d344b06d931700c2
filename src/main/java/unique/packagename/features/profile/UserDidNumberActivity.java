/*
 * Lists DID numbers as radio buttons and returns the one the user picks to the caller. onResume
 * builds or clears a RadioGroup inside the holder layout, starts loading through DidOfferProvider
 * with DidNumberViewCallbacks, stores the current login in selectedDid and attaches
 * DidSelectionListener. When the screen closes, finish compares the checked button with the entry
 * at selectedIndex in didButtons. It returns RESULT_OK carrying the new number only when they
 * differ.
 */
package unique.packagename.features.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.did.DidOfferProvider;
import app.profile.DidNumberViewCallbacks;
import app.profile.DidSelectionListener;
import app.profile.ProfileManager;

import unique.packagename.widget.MainTextView;

public class UserDidNumberActivity extends BaseActivity {
    public static final int DEFAULT_RESULT = 0;

    public ArrayList<PrefixedTextView> didButtons;
    public Context context;
    public Handler handler = new Handler();
    public DidOfferProvider didLoader;

    public RadioGroup didGroup;
    public ProgressDialog progressDialog;
    public String selectedDid;
    public int selectedIndex;
	
	/**
	 * Radio button whose displayed text is padded with two spaces and an optional "+", while
	 * getText hands back the bare value.
	 */
	public class PrefixedTextView extends AppCompatRadioButton {
        public PrefixedTextView(Context context) {
            super(context, null);
        }

        /**
         * For example, "4812" with showPlus true is displayed as "  +4812", and getText then
         * returns "4812".
         */
        public void setPrefixedText(String text, boolean showPlus) {
            super.setText("  " + (showPlus ? "+" + text : text));
        }

        @Override
        public CharSequence getText() {
            String text = super.getText().toString().trim();
            if (text.startsWith("+")) {
                return text.substring(1);
            }
            return text;
        }

        /**
         * Overload taking a String that always omits the plus sign.
         */
        public void setText(String text) {
            setPrefixedText(text, false);
        }
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dids_details);
        context = this;
	}
    
    /**
     * A checked id of -1 means nothing is selected. In that case, or when the view cannot be
     * found, the screen closes without setting a result. Picking the same button as didButtons at
     * selectedIndex, or having no didButtons, gives RESULT_CANCELED.
     */
    @Override
	public void finish() {
        int checkedId = didGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            super.finish();
            return;
        }
        RadioButton textView = (RadioButton) didGroup.findViewById(checkedId);
        if (textView == null) {
            super.finish();
        } else if (this.didButtons == null || this.didButtons.get(this.selectedIndex) == textView) {
            setResult(RESULT_CANCELED);
            super.finish();
        } else {
            String retVal = textView.getText().toString().trim();
            // The trimmed button text is carried as the Intent's action string and returned with
            // RESULT_OK.
            Intent intent = new Intent(retVal);
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }
    
    /**
     * Applies the non-editable text colour and the app's custom font to a radio button.
     */
    public void styleRadioButton(RadioButton button) {
        int color = getResources().getColor(R.color.text_noneditable);
        button.setTextColor(color);
        MainTextView.setCustomFont(button);
    }
    
	@Override
    public void onResume() {
        super.onResume();
        // On a repeat resume the existing group is emptied, so reloading does not add duplicate
        // buttons.
        if (didGroup != null) {
            didGroup.removeAllViews();
        } else {
            LinearLayout didsHolder = (LinearLayout) findViewById(R.id.radiogroup_holder);
            didGroup = new RadioGroup(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            didsHolder.addView(didGroup, params);
        }
        didLoader = new DidOfferProvider(context, new DidNumberViewCallbacks(this));
        didLoader.loadDids();
        this.selectedDid = ProfileManager.getCurrentProfile().getLogin();
        this.didGroup.setOnCheckedChangeListener(new DidSelectionListener(this));
    }

	@Override
	public String getTitleText() {
        // Shows the display-name settings string as the title.
        return getString(R.string.settings_screen_display_name);
    }
}

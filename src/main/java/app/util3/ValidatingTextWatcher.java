/*
 * Abstract watcher that recolors an EditText and calls onValid or onInvalid as its text gains or
 * loses validity; subclasses supply the field, the rule, the valid color and the callbacks.
 */
package app.util3;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.cloudphone.xwebphone.R;

public abstract class ValidatingTextWatcher implements TextWatcher {
    public Context context;
    /**
     * Last applied state; starts false.
     */
    public boolean valid;
    public String errorMessage = "Something is wrong :)";

    public ValidatingTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public abstract EditText getEditText();

    public abstract boolean isValid(String asString);

    public abstract int getValidColor();

    public abstract void onValid();

    public abstract void onInvalid();

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean newValid = isValid(s.toString()) && getEditText() != null;
        // Work happens only when validity flips or the text is at most one character long, so the
        // first keystroke or a cleared field always applies a color; a second valid character
        // while already valid does nothing.
        if (s.length() <= 1 || newValid != valid) {
            if (newValid) {
                getEditText().setTextColor(getValidColor());
                onValid();
                valid = true;
            } else {
                getEditText().setTextColor(context.getResources().getColor(R.color.text_watcher_default_invalid));
                onInvalid();
                valid = false;
            }
        }
    }

    public void afterTextChanged(Editable s) {

    }
}

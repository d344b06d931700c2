/*
 * Keeps a submit button enabled only while every registered text field holds non-blank text.
 * Fields go into editTexts, and each one must also have watcher added as its TextWatcher; every
 * text change then rechecks all the fields through updateSubmitState. Adding a field does not
 * trigger a check by itself, so the button keeps its state until the next edit or a direct call.
 */
package app.events.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SubmitButtonState {
    /**
     * CopyOnWriteArraySet lets fields be added or removed while updateSubmitState is iterating,
     * without an exception.
     */
    public final Set<EditText> editTexts = new CopyOnWriteArraySet<>();
    public final TextWatcher watcher = new TextChangeWatcher();
    public View submitButton;

    public SubmitButtonState(View button) {
        this.submitButton = button;
    }

    // Enables the button only when no watched field is blank
    public final void updateSubmitState() {
        boolean required = true;
        // An empty set leaves required true, so the button is enabled; text made only of spaces
        // trims to "" and counts as blank.
        Iterator<EditText> iterator = editTexts.iterator();

        while (iterator.hasNext()) {
            EditText ed = iterator.next();
            if (ed.getText().toString().trim().equals("")) {
                required = false;
                break;
            }
        }
        if (required) {
            this.submitButton.setEnabled(true);
        } else {
            this.submitButton.setEnabled(false);
        }
    }

    public class TextChangeWatcher implements TextWatcher {
        private TextChangeWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}

/*
 * Dialpad number field with two modes, and a single TextWatcher applies the matching rule after
 * each change. In format mode, which is the starting mode and hides the cursor, the whole text is
 * rewritten by PhoneNumbers.formatNumber using the country code from settings. In edit mode, every
 * character except digits, *, # and space is removed, and the selection is moved back by the
 * number removed. updateEditMode returns to format mode after each change when the text is empty,
 * is a single space, or the cursor is at the end. The text size switches between two dimens at 10
 * characters.
 */
package unique.packagename.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.cloudphone.xwebphone.R;

import app.account2.SettingsManagerImpl;
import app.chat.policy.DialpadTouchListener;
import o.a.sip.PhoneNumbers;


public class DialpadNumber extends MainEditText {
	/**
	 * Field initializers run before the constructor body, so the watcher already exists when it is
	 * added. Keeping one instance lets afterTextChanged remove and re-add this exact listener.
	 */
	public TextWatcher textWatcher = getNewTextWatcher();
	public boolean editMode = false;

	public DialpadNumber(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setTextIsSelectable(true);
		this.addTextChangedListener(textWatcher);
		this.setOnTouchListener(new DialpadTouchListener(this));
		setIsEditMode(false);
	}

	@Override
	public void append(CharSequence text, int start, int end) {
		// Min and max handle a selection made backwards. A negative start means there is no
		// selection, so the insert goes at the end.
		int selection_start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
		int selection_end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
		if (selection_start < 0) {
			selection_start = this.getText().length();
			selection_end = selection_start;
		}
		String selectedText = this.getText().toString().substring(selection_start, selection_end);
		String newValue = this.getText().toString().replace(selectedText, "");

		//noinspection ConstantConditions
		getText().insert(selection_start, text);
		setupTextSize(this.getText());
	}

	private TextWatcher getNewTextWatcher() {
		return new TextWatcher() {

			// Snapshot taken in beforeTextChanged; all three stay -1 until the first change.
			private int selectionStartBefore = -1;
			private int selectionEndBefore = -1;
			private int lengthBefore = -1;

			@Override
			public void afterTextChanged(Editable editable) {
				// Removed so that the clear and append below do not call this watcher again; it is
				// added back at the end of the method.
				removeTextChangedListener(textWatcher);

				if (editable != null) {
					if (!editMode) {
						String raw = editable.toString();
						String fmtnum;

						String currentCC = SettingsManagerImpl.getInstance().getCountryCode();
						// Format mode replaces the whole text with the formatted number.
						fmtnum = PhoneNumbers.formatNumber(raw, currentCC);

						editable.clear();
						editable.append(fmtnum);
					} else {
						int selectionStart = -1;
						int selectionEnd = -1;
						int origLen = -1;

						if (isTextSelectable()) {
							selectionStart = getSelectionStart();
							selectionEnd = getSelectionEnd();
							origLen = getText().length();
						}

						String nexts = editable.toString();
						// A '+' anywhere moves to the front and all other '+' signs are dropped.
						// Example: "12+3" becomes "+123".
						if (nexts.contains("+")) {
							StringBuilder plusbld = new StringBuilder("+");
							nexts = plusbld.append(nexts.replaceAll("[^0-9*#\\u0020]", "")).toString();
						} else {
							nexts = nexts.replaceAll("[^0-9*#\\u0020]", "");
						}

						editable.clear();
						editable.append(nexts);

						if (isTextSelectable()) {
							// Example: length 5 before cleaning and 4 after, with the cursor at 5,
							// moves the cursor to 4.
							int deleted = origLen - editable.length();
							setSafeSelection(editable, selectionStart - deleted, selectionEnd - deleted);
						}
					}

					updateEditMode(DialpadNumber.this, editable);


					if (isTextSelectable()) { // case when formatting of text (example - remove last char from string) cause incorrect focus (highlight region) in editbox
						// Uses the length from before the whole edit. Example: length 8 with the
						// cursor at 8, formatted to 7, leaves the cursor at 7.
						int deleted = lengthBefore - editable.length();
						setSafeSelection(editable, selectionStartBefore - deleted, selectionEndBefore - deleted);
					}
				}

				addTextChangedListener(textWatcher);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (s != null) {
					// Size is picked from the text before the change; append and dispatchKeyEvent
					// pick it again afterwards.
					applyTextSize(DialpadNumber.this, s);

					if (isTextSelectable()) {
						selectionStartBefore = getSelectionStart();
						selectionEndBefore = getSelectionEnd();
						lengthBefore = getText().length();
					}
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
	}

	public static void applyTextSize(DialpadNumber dialpadNumber, CharSequence charSequence) {
		dialpadNumber.setupTextSize(charSequence);
	}

	public static void applyEditMode(DialpadNumber pad, boolean isEditMode) {
		pad.setIsEditMode(isEditMode);
	}

	/**
	 * Each check on its own turns edit mode off, and none of them turns it on.
	 */
	public static void updateEditMode(DialpadNumber dialpadNumber, Editable editable) {
		if (editable.length() == 0) {
			applyEditMode(dialpadNumber, false);
		}
		if (editable.length() == 1 && editable.toString().startsWith(" ")) {
			applyEditMode(dialpadNumber, false);
		}
		if (dialpadNumber.isTextSelectable() && editable.length() == dialpadNumber.getSelectionStart()) {
			applyEditMode(dialpadNumber, false);
		}
	}

	private void setIsEditMode(boolean mode) {
		if (mode) {
			setCursorVisible(true);
		} else {
			setCursorVisible(false);
		}

		editMode = mode;
	}

	private void setupTextSize(CharSequence charSequence) {
		// Up to 9 characters use the big size and 10 or more use the small one. Spaces and other
		// formatting characters count toward this.
		if (charSequence.length() < 10) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialpad_size_text_big));
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialpad_size_text_small));
		}
	}

	/**
	 * Clamps both ends to 0..length before setSelection. Example: length 4 with (-2, 6) becomes
	 * (0, 4).
	 */
	public final void setSafeSelection(CharSequence charSequence, int selectionStart, int selectionEnd) {
		int lenFinal = charSequence.length();
		if (selectionStart > lenFinal)
			selectionStart = lenFinal;
		if (selectionEnd > lenFinal)
			selectionEnd = lenFinal;

		if (selectionStart < 0)
			selectionStart = 0;
		if (selectionEnd < 0)
			selectionEnd = 0;

		setSelection(selectionStart, selectionEnd);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Text size is refreshed after every key event, whether or not the event was handled.
		boolean ret = super.dispatchKeyEvent(event);

		setupTextSize(getText());

		return ret;
	}
}

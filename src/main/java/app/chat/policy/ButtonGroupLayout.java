/*
 * Base layout that inflates a layout given by the subclass and wires touch and long-press handling
 * to each listed button id. Touch events play or clear each button's feedback. Buttons found by id
 * are cached in a SparseArray, and their listeners are removed when the view leaves its window.
 */
package app.chat.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import unique.packagename.widget.Button;

public abstract class ButtonGroupLayout extends LinearLayout {

    public SparseArray<Button> buttons = new SparseArray();
    public OnTouchListener touchListener = new ButtonTouchListener();
    public OnLongClickListener longClickListener = new ButtonLongClickListener();

    class ButtonTouchListener implements OnTouchListener {
        ButtonTouchListener() {
        }

        public boolean onTouch(View view, MotionEvent motionEvent) {
            Button button = (Button) view;
            // Action values 0, 1, 3 and 4 are MotionEvent down, up, cancel and outside; a
            // cancelled or outside touch marks the button's sound as pending.
            switch (motionEvent.getAction()) {
                case 0:
                    button.playFeedback();
                    break;
                case 1:
                    ButtonGroupLayout.this.onButtonClick(button);
                    break;
                case 3:
                case 4:
                    button.setSoundPending(true);
                    break;
            }
            // Returning false leaves the event to the button itself, so its own click and
            // long-click handling still run.
            return false;
        }
    }

    class ButtonLongClickListener implements OnLongClickListener {
        ButtonLongClickListener() {
        }

        public boolean onLongClick(View view) {
            return ButtonGroupLayout.this.onButtonLongPress((Button) view);
        }
    }

    public abstract int[] getButtonsIds();

    public abstract int getLayoutId();

    /**
     * getLayoutId and getButtonsIds run here, during construction and before subclass fields are
     * set, so overrides must not depend on those fields.
     */
    public ButtonGroupLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        int layoutId = getLayoutId();
        // A layout id of 0 skips inflation and leaves every button without listeners.
        if (layoutId != 0) {
            removeAllViewsInLayout();
            LayoutInflater.from(getContext()).inflate(layoutId, this);
            unbindListeners();
            int[] buttonsIds = getButtonsIds();
            if (buttonsIds != null) {
                for (int i = 0; i < buttonsIds.length; i++) {
                    // Each id must exist in the inflated layout, since a missing view gives null
                    // and the next call throws.
                    android.widget.Button button = getButton(buttonsIds[i]);
                    button.setOnTouchListener(this.touchListener);
                    button.setOnLongClickListener(this.longClickListener);
                }
            }
        }
    }

    /**
     * Unlike the constructor, this needs getButtonsIds to return non-null, and it reads the views
     * directly rather than through the cache.
     */
    public void setButtonsState(boolean soundPending) {
        for (int id : getButtonsIds()) {
            ((Button) findViewById(id)).setSoundPending(soundPending);
        }
    }

    /**
     * A null lookup result is cached too, so that id is searched again on the next call.
     */
    public Button getButton(int i) {
        Button button = (Button) this.buttons.get(i);
        if (button != null) {
            return button;
        }
        button = (Button) findViewById(i);
        this.buttons.put(i, button);
        return button;
    }

    public boolean onButtonLongPress(Button button) {
        return button.isFeedbackEnabled();
    }

    public void onButtonClick(Button button) {
        if (!button.soundPending) {
            button.clearFeedback();
        }
    }

    public final void unbindListeners() {
        for (int i = 0; i < this.buttons.size(); i++) {
            android.widget.Button button = (android.widget.Button) this.buttons.valueAt(i);
            button.setOnTouchListener(null);
            button.setOnLongClickListener(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unbindListeners();
    }
}

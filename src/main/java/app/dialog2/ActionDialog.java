/*
 * A Dialog shell that inflates a shared container layout with a title, a close button and an
 * ok/cancel action row, and exposes those views as public fields so callers can add content with
 * inflateInto, set the title and wire the ok button. The close button and cancel both dismiss
 * through CloseDialogListener, which skips dismissal once the activity is finishing.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import androidx.appcompat.app.AppCompatActivity;

public class ActionDialog extends Dialog {

    public AppCompatActivity activity;
    public LinearLayout dialogContainer;
    public ImageView closeButton;
    public TextView titleView;
    public LinearLayout actionContainer;
    public TextView okButton;
    public TextView cancelButton;


    public ActionDialog(AppCompatActivity activity) {
        super(activity, R.style.PasswordDialogTheme);
        this.activity = activity;
        View cosmeticLayout = getLayoutInflater().inflate(R.layout.custom_dialog_container, null);

        super.setContentView(cosmeticLayout);
        // The window is set to full width and to the height of its content.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //binding common elements
        dialogContainer = cosmeticLayout.findViewById(R.id.dialog_container);
        closeButton = cosmeticLayout.findViewById(R.id.message_notification_close_btn);
        closeButton.setOnClickListener(new CloseDialogListener(this));

        titleView = cosmeticLayout.findViewById(R.id.dialog_title);

        actionContainer = cosmeticLayout.findViewById(R.id.custom_dialog_action_container);
        // The ok button gets no listener here; the caller has to attach one.
        okButton = (TextView) cosmeticLayout.findViewById(R.id.custom_dialog_ok);
        cancelButton = (TextView) cosmeticLayout.findViewById(R.id.custom_dialog_cancel);
        cancelButton.setOnClickListener(new CloseDialogListener(this));
    }

    /**
     * Returns the dialog itself so calls can be chained; a layout without a title view makes this
     * a no-op.
     */
    public Dialog setTitleRes(int titleRes) {
        if( titleView != null ) {
            titleView.setText(titleRes);
        }
        return this;
    }

    public void setActionsVisible(boolean isVisible) {
        if( isVisible ) {
            actionContainer.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden action row takes no space.
            actionContainer.setVisibility(View.GONE);
        }
    }

    public View inflateInto(int layoutId) {
        // With attachToRoot true the new layout is added to dialogContainer, and the returned view
        // is the container itself, not the new layout's root.
        return getLayoutInflater().inflate(layoutId, dialogContainer, true);
    }

}

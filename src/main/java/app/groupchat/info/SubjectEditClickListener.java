/*
 * Opens a dialog for editing the group subject when the subject view is clicked. OK stays disabled
 * until the text field holds at least one character. On OK the text goes to the fragment's
 * setSubject and then, if a host listener is attached, to onSubjectChanged. Cancel just closes the
 * dialog.
 */
package app.groupchat.info;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cloudphone.xwebphone.R;
import androidx.appcompat.app.AlertDialog;

public class SubjectEditClickListener implements View.OnClickListener {

  public final GroupChatInfoFragment fragment;

  public SubjectEditClickListener(GroupChatInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    AlertDialog.Builder ab = new AlertDialog.Builder(fragment.getActivity(), R.style.PasswordDialogTheme);

    ab.setTitle(R.string.gc_dialog_title);

    ab.setPositiveButton(R.string.button_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            // The field is looked up again in the dialog that was clicked, so the text read is the
            // final one.
            EditText txt = (EditText) ((AlertDialog) dialog).findViewById(R.id.gc_subject_edit);
            String theSubject = txt.getText().toString();
            fragment.setSubject(theSubject);

            if (fragment.listener != null) {
              fragment.listener.onSubjectChanged(theSubject);
            }
          }
        });

    ab.setNegativeButton(R.string.button_cancel, null);

    ab.setView(R.layout.subject_groupchat_dialog);
    final AlertDialog dialog = ab.create();

    // The dialog's button and field exist only after show(), so disabling OK and attaching the
    // watcher must follow it.
    dialog.show();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

    final EditText subjectEdit = (EditText) dialog.findViewById(R.id.gc_subject_edit);
    subjectEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable edit) {
        // Re-checked on every edit, so deleting the last character disables OK again; a single
        // space counts as non-empty and enables it.
        if (TextUtils.isEmpty(edit)) {
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        } else {
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }


    });
  }


}

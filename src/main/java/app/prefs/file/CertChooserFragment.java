/*
 * Lets the user edit a PEM private key and public key in two text fields. Each field is filled
 * from the app's private files on creation, from the clipboard, or from a picked file, and both
 * are written back on save. The context menu for each field uses that field's view id as its
 * group, so the selection handler knows which field to act on. The file menu item starts a picker
 * with request code 1 for the private key and 0 for the public key, and onActivityResult uses that
 * code to choose the field to fill.
 */
package app.prefs.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import java.io.File;

import app.base.TrackedFragment;

import unique.packagename.util.StorageUtils;

public class CertChooserFragment extends TrackedFragment {

	public TextFileStore keyStore = new TextFileStore();
	public EditText privateKeyView;
	public EditText publicKeyView;

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.settings_dtls_key_store);
	}

	/**
	 * The requestCode comes back to onActivityResult, where 0 means the public key field and any
	 * other value means the private key field.
	 */
	public final void pickFile(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
        	startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    requestCode);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Please install a File Manager.",
                    Toast.LENGTH_SHORT).show();
        }
    }
	
	@Override
		public void onActivityResult(int requestCode, int resultCode, final Intent returnIntent) {
			// Cancelled or failed picks change nothing.
			if(resultCode == Activity.RESULT_OK) {
				Uri uri = returnIntent.getData();
				AppLogger.log.info(new StringBuilder().append("File Uri: ").append(uri.toString()).toString());
				// The content Uri is turned into a filesystem path; when that gives null, the pick
				// is dropped without any message.
				String path = StorageUtils.getPathFromUri(getActivity(), uri);
				if(path != null) {
					AppLogger.log.info("File Path: " + path);
					if(requestCode == 0) {
						// readFile returns null when the file cannot be opened, and setText(null)
						// leaves the field empty.
						publicKeyView.setText(keyStore.readFile(new File(path)));
					}
					else {
						privateKeyView.setText(keyStore.readFile(new File(path)));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, returnIntent);
		}
		
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Item ids 0, 1 and 2 are paste, from file and clear, matching the order in which
		// onCreateContextMenu adds them.
		switch (itemId) {
		case 0:
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// The group id is the id of the view the menu was opened on, so comparing it with the
			// EditText ids picks the target field.
			if (item.getGroupId() == R.id.private_key_pem) {
				privateKeyView.setText(clipboard.getText());
			} else if(item.getGroupId() == R.id.public_key_pem) {
				publicKeyView.setText(clipboard.getText());
			}
			break;
		case 1:
			if (item.getGroupId() == R.id.private_key_pem) {
				pickFile(1);
			} else if(item.getGroupId() == R.id.public_key_pem) {
				pickFile(0);
			}
			break;
		case 2:
			if (item.getGroupId() == R.id.private_key_pem) {
				privateKeyView.setText("");
			} else if(item.getGroupId() == R.id.public_key_pem) {
				publicKeyView.setText("");
			}
			break;
		}
		return super.onContextItemSelected(item);
	}



	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Passing the view id as the group id is what lets onContextItemSelected tell the two
		// fields apart.
		menu.add(v.getId(), 0, 0, R.string.menu_paste);
		menu.add(v.getId(), 1, 0, R.string.menu_from_file);
		menu.add(v.getId(), 2, 0, R.string.menu_clear);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.cert_chooser_activity, container, false);
		privateKeyView = (EditText) v.findViewById(R.id.private_key_pem);
		publicKeyView = (EditText) v.findViewById(R.id.public_key_pem);
		// Stored keys live in the app's private files under fixed names, and a missing file yields
		// an empty string.
		privateKeyView
				.setText(keyStore.readPrivateFile(getActivity(), "private_pem.data"));
		publicKeyView
		.setText(keyStore.readPrivateFile(getActivity(), "public_pem.data"));

		((Button) v.findViewById(R.id.save))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both fields are written on every save, even if only one changed,
								// and the activity is closed afterwards.
								keyStore.writeFile(getActivity(), privateKeyView.getText()
										.toString(), "private_pem.data");
								keyStore.writeFile(getActivity(), publicKeyView.getText()
										.toString(), "public_pem.data");
								getActivity().finish();
								
							}
						});

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration has to come after onCreateView, because it needs the fields that method
		// assigns.
		registerForContextMenu(privateKeyView);
		registerForContextMenu(publicKeyView);
	}

}

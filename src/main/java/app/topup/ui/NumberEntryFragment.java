/*
 * First step of the top-up flow: the user types or picks a phone number, and a MobileTopUp.Lookup
 * request is then sent for its E.164 form. The proceed handler stores the request body in
 * lookupRequest, reads that action back through the activity's current fragment, and runs it with
 * TopUpLookupCallback. That callback dismisses the progress dialog shown here, parses the reply
 * and moves to amount selection. An empty number shows a toast instead.
 */
package app.topup.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import app.http.JsonHttpAction;
import o.a.sip.PhoneNumbers;
import app.logging.AppLogger;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.features.transfer.ContactPickerActivity;
import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.IHttpAction;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class NumberEntryFragment extends TopUpBaseFragment
{
	public Button contactsButton;
	public EditText numberField;
	public Button proceedButton;
	/**
	 * A single action object serves every tap; each proceed replaces its body before sending.
	 */
	public JsonHttpAction lookupRequest = new JsonHttpAction();

	@Override
	public IHttpAction getHttpAction()
	{
		return this.lookupRequest;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bundle extras;
		// 2 is the request code the contacts button uses.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 2))
		{
			// On RESULT_OK the picker is expected to return an intent with extras holding a SipUri
			// under "extra_phone".
			extras = data.getExtras();
			SipUri uri = (SipUri) extras.getParcelable("extra_phone");
			if (uri != null)
			{
				// The number is shown in display format, and proceed converts it back to E.164
				// before sending.
				String number = PhoneNumbers.formatForDisplay(uri.getNumber());
				this.numberField.setText(number);
			}
		}
	}

	@Override
	public String getTitle(Context context)
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.select_number, container, false);

		this.numberField = ((EditText) view.findViewById(R.id.sel_num_number));
		this.contactsButton = ((Button) view.findViewById(R.id.sel_num_contacts));
		this.proceedButton = ((Button) view.findViewById(R.id.sel_num_proceed));

		this.contactsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = ContactPickerActivity.createIntent(NumberEntryFragment.this.getContext(), ContactsFilter.ALL, ContactPickMode.PICK_PHONE_NUMBER, false);

				NumberEntryFragment.this.startActivityForResult(intent, 2);
			}
		});
		this.proceedButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobileTopUpActivity activity = (MobileTopUpActivity) NumberEntryFragment.this.getActivity();

				// Normalizes whatever the field holds, typed or picked, to E.164 before sending.
				String destNumber = PhoneNumbers.toE164(NumberEntryFragment.this.numberField.getText().toString(), "");
				// If the conversion yields an empty string, a toast is shown and no request is
				// sent.
				if (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(destNumber))
				{
					try
					{
						JSONObject request = new JSONObject();
						JSONObject params = new JSONObject();
						// This request carries a numeric id and no jsonrpc field, unlike the
						// balance-transfer request.
						request.put("id", 1);
						request.put("method", "MobileTopUp.Lookup");
						params.put("number", destNumber);
						request.put("params", params);
						NumberEntryFragment.this.lookupRequest.body = new StringEntity(request.toString());
					}
					catch (Exception e)
					{
						AppLogger.log.logException(e);
					}

					// The dialog is created before the task starts, so the callback always has a
					// dialog to dismiss.
					activity.progressDialog = new ProgressDialog(activity);
					activity.progressDialog.setMessage(activity.getString(R.string.msg_loading));
					activity.progressDialog.show();

					// Expects currentFragment to be this fragment, so the action read back is the
					// lookupRequest just filled.
					IHttpAction lookupRequest = activity.currentFragment.getHttpAction();

					// The activity serves both as the callback's target and as its Context.
					TopUpLookupCallback lookupTask = new TopUpLookupCallback(activity,
							activity);

					lookupTask.execute(new IHttpAction[]{lookupRequest});
				}
				else
				{
					Toast.makeText(activity, activity.getText(R.string.sel_num_empty), Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
}

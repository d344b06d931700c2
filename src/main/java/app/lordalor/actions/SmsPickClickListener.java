/*
 * Handles a tap on the SMS invite control. With no contact picked it opens the contact list in SMS
 * pick mode. Otherwise it keeps the picked contact's entries that contain neither '@' nor '_' as
 * phone numbers and sends the invite through friendInviter.sendSms. Several numbers bring up a
 * choice dialog, one number is used directly, and none shows a toast.
 */
package app.lordalor.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Phone;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.lordalor.LordaLorActivity;

public class SmsPickClickListener implements View.OnClickListener
{
    public final LordaLorActivity activity;

    public SmsPickClickListener(LordaLorActivity lordaLorActivity)
    {
        activity = lordaLorActivity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.pickedContact == null)
        {
            // Filter 2 and request code 2 match the SMS pick in LordaLorSender.performShare, so
            // both paths report the same result.
            Intent intent = new Intent(activity.context, ContactsFragmentActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("filter", 2);
            ContactMode.PICK_PHONE_NUMBER_FOR_TELL_SMS.setupStartIntent(intent);
            activity.startActivityForResult(intent, 2);
        }
        else
        {
            final ArrayList<String> numbers = new ArrayList<String>();
            // Uses the same test as the email listener, but entries with '@' or '_' are dropped
            // here rather than kept as addresses.
            for (Phone phone  : activity.pickedContact.phones)
            {
                if (!phone.getAddress().contains("@") && !phone.getAddress().contains("_")) numbers.add(phone.getAddress());
            }

            if (numbers.size() > 1)
            {
                // The dialog lists numbers in list order, so which is a direct index into numbers.
                VippieApplication.showChoiceDialog(activity, activity.pickedContact.name,
                        numbers.toArray(new String[numbers.size()]),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                activity.friendInviter.sendSms(numbers.get(which));
                                dialog.dismiss();
                            }
                        });
            }
            else if (numbers.size() == 1)
            {
                activity.friendInviter.sendSms(numbers.get(0));
            }
            else
            {
                // Reached when every entry looked like an address or the contact has no entries.
                // No SMS is sent.
                Toast.makeText(activity, activity.getString(R.string.on_empty_phone_chosen),
                               Toast.LENGTH_SHORT).show();
            }

        }
    }

}

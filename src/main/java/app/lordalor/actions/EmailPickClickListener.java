/*
 * Handles a tap on the email invite control. With no contact picked it calls the activity's
 * friendInviter.emailInvite with an empty address and number. Otherwise it splits the picked
 * contact's phone entries into numbers and email-like addresses and invites with one of each. When
 * there are several numbers or several addresses, choice dialogs ask the user first. The number
 * dialog's listener saves the chosen index so the later address dialog can pair it with the chosen
 * address.
 */
package app.lordalor.actions;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Phone;

import java.util.ArrayList;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.features.lordalor.LordaLorActivity;
import unique.packagename.features.transfer.ContactPickerActivity;

public class EmailPickClickListener implements View.OnClickListener
{
    public final LordaLorActivity activity;

    public EmailPickClickListener(LordaLorActivity lordaLorActivity)
    {
        activity = lordaLorActivity;
    }

    @Override
    public void onClick(View v)
    {
        // A null pickedContact means no contact has been chosen on the activity yet.
        if (activity.pickedContact == null)
        {
            if(TextUtils.isEmpty(""))
                activity.friendInviter.emailInvite("", "");
            else{
                Intent i = ContactPickerActivity.createIntent(activity, ContactsFilter.ALL,
                                ContactPickMode.PICK_ONLY_PHONE_NUMBER, false);
                activity.startActivityForResult(i, 3);
            }
        }else
        {
            final ArrayList<String> numbers = new ArrayList<String>();
            final ArrayList<String> addresses = new ArrayList<String>();

            // An entry containing '@' or '_' counts as an address and any other entry as a number,
            // so "user@host" goes to addresses and "+15551234" goes to numbers.
            for (Phone phone  : activity.pickedContact.phones)
            {
                if (!phone.getAddress().contains("@") && !phone.getAddress().contains("_"))
                    numbers.add(phone.getAddress());
                else
                    addresses.add(phone.getAddress());
             }


            // With several numbers the user picks a number first. EmailChoiceClickListener then
            // resolves the address from the same two lists.
            if (numbers.size() > 1)
            {
                VippieApplication.showChoiceDialog(activity,
                        activity.pickedContact.name,
                        numbers.toArray(new String[numbers.size()]),
                        new EmailChoiceClickListener(this, addresses, numbers));
            }
            else if (numbers.size() == 1)
            {

                // With exactly one number, it is paired with a chosen, single or empty address.
                // For example, with addresses ["a@x", "b@x"] a dialog appears, and picking index 1
                // invites b@x with numbers.get(0).
                if (addresses.size() > 1)
                {
                    VippieApplication.showChoiceDialog(activity,
                            activity.pickedContact.name,
                            addresses.toArray(new String[addresses.size()]),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                    activity.friendInviter.emailInvite(addresses.get(which), numbers
                                            .get(0));
                                    dialog.dismiss();
                                }
                            });

                }

                else if (addresses.size() == 1)
                    activity.friendInviter.emailInvite(addresses.get(0), numbers
                            .get(0));
                else
                    activity.friendInviter.emailInvite("", numbers
                            .get(0));

            }
            else
            {
                // A contact with no numbers ends here with a toast and gets no invite, even when
                // it has addresses.
                Toast.makeText(activity, activity.getString(R.string.on_empty_phone_chosen),
                               Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Second step of the several-numbers path. It records which number was chosen, then resolves
     * the address with the same single, several or none cases as the one-number path.
     */
    public class EmailChoiceClickListener implements DialogInterface.OnClickListener
    {

        public final EmailPickClickListener pickListener;

        public final ArrayList<String>      addresses;
        public final ArrayList<String>      numbers;

        // number picked in this dialog, used once an address is picked
        private int selectedNumberIndex;

        public EmailChoiceClickListener(EmailPickClickListener emailPickClickListener,
                                        ArrayList<String> addresses, ArrayList<String> numbers)
        {
            super();
            pickListener = emailPickClickListener;
            this.addresses = addresses;
            this.numbers = numbers;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Saved before the address dialog opens because that dialog's listener reads it later.
            // which indexes numbers because the dialog was built from that list.
            selectedNumberIndex = which;
            dialog.dismiss();

            if (addresses.size() > 1)
            {
                VippieApplication.showChoiceDialog(pickListener.activity, pickListener.activity.pickedContact.name,
                                                   addresses.toArray(new String[addresses.size()]),
                                                                            new EmailChoiceItemClickListener(this));
            }

            else if (addresses.size() == 1)
                pickListener.activity.friendInviter.emailInvite(addresses.get(0), numbers
                        .get(which));
            else
                pickListener.activity.friendInviter.emailInvite("", numbers
                        .get(which));
        }

        /**
         * Final step of the several-numbers path. It joins the address picked in this dialog with
         * the number index saved by the enclosing listener.
         */
        public class EmailChoiceItemClickListener implements DialogInterface.OnClickListener
        {

            public final EmailChoiceClickListener choiceListener;

            public EmailChoiceItemClickListener(EmailChoiceClickListener emailChoiceClickListener)
            {
                super();
                choiceListener = emailChoiceClickListener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                choiceListener.pickListener.activity.friendInviter.emailInvite(choiceListener.addresses
                                                                                       .get(which),
                                                                               choiceListener.numbers
                                                                                       .get(choiceListener.selectedNumberIndex));
                dialog.dismiss();
            }

        }
    }

}

/*
 * Builds invite messages and hands them to other apps: SMS through an ACTION_SENDTO smsto intent,
 * email through a mailto chooser, a Facebook share, or a confirmation dialog that opens the Tweet
 * activity. buildInviteLink packs the user name and a display-formatted number into a Base64 query
 * for a personal link. It falls back to getInviteText when no link is produced. performShare
 * selects a channel by numeric id, and the activity's click listeners reach these methods through
 * friendInviter.
 */
package app.lordalor.actions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import java.io.UnsupportedEncodingException;

import app.account2.SettingsManagerImpl;
import o.a.sip.PhoneNumbers;
import app.social.facebook.FacebookShare;
import app.logging.AppLogger;

import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.features.lordalor.Tweet;
import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class LordaLorSender
{

    /**
     * Used to start intents, the contact picker and the tweet activity, even when a method also
     * receives its own context or activity argument.
     */
    public Activity activity;

    public LordaLorSender(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Fills the invite string resource with the app name and a fixed download link, and so never
     * includes a personal link.
     */
    public static String getInviteText(final Context context)
    {
        return String.format(context.getString(R.string.contact_sms_invite_text),
                             context.getString(org.webrtc.R.string.app_name), "http://www.invite.example/mobile/download.html");
    }

    /**
     * Opens the SMS app with the invite text.
     *
     * @param number msisdn
     */
    public void sendSms(String number)
    {
        // The SMS body is the personal invite built for this number rather than the generic text.
        String inviteLink = buildInviteLink(activity, number);

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // An empty number leaves the intent without smsto data, and only the sms_body extra is
        // set.
        if (!TextUtils.isEmpty(number)) sendIntent.setData(Uri.parse("smsto:" + number));
        sendIntent.putExtra("sms_body", inviteLink);
        // startActivity can throw, for example when no app handles the intent. The exception is
        // logged and the method returns normally.
        try
        {
            activity.startActivity(sendIntent);
        }
        catch (Exception ex)
        {
            AppLogger.log.logException(ex);
        }

    }

    /**
     * Returns the invite string resource filled with the app name and the personal link. When the
     * link is empty it returns the generic text from getInviteText.
     */
    public static String buildInviteLink(Context context, String msisdn){
        final String link;
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(""))
            link = null;
        else
        {
            String friendVoipNumber = PhoneNumbers.formatForDisplay(msisdn);
            String callerName = SettingsManagerImpl.getInstance().getUserName();
            StringBuilder sb = new StringBuilder();
            // The payload is "l=<user name>&n=<formatted number>". For example, name X and number
            // 555 give "l=X&n=" followed by whatever formatForDisplay returns for 555.
            sb.append("l=").append(callerName).append("&n=").append(friendVoipNumber);
            // Starts as an empty array so an encoding failure still yields a Base64 string, which
            // is then empty.
            byte[] buffer = new byte[0];
            try
            {
                buffer = sb.toString().getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                AppLogger.log.logException(e);
            }

            // NO_WRAP keeps the Base64 text on one line so it stays intact after "/GetDialer?" in
            // the link.
            String base64Payload = Base64.encodeToString(buffer, Base64.NO_WRAP);
            link = String.format("/GetDialer?%s", base64Payload);
        }

        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(link))
            return getInviteText(context);
        else
            return String.format(context.getString(R.string.contact_sms_invite_text),
                             context.getString(org.webrtc.R.string.app_name), link);
    }

    /**
     * Opens a chooser for a mailto URI. When the address is non-empty it is also attached as
     * EXTRA_EMAIL.
     */
    public static void sendEmailIntent(Context context, String emailUri, String emailAddress)
    {

        Uri uri = Uri.parse(emailUri);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        if (!TextUtils.isEmpty(emailAddress)) intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(Intent.createChooser(intent, "Send email"));
    }

    /**
     * Dispatches on shareId: 3 is Facebook, 2 email, 6 SMS and 4 the tweet dialog. Any other id
     * does nothing.
     */
    public void performShare(Context context, int shareId, String text)
    {
        final String inviteText = getInviteText(context);

        switch (shareId)
        {
            case 3:
            {
                // Creates the shared FacebookShare instance on first use and reuses it on later
                // shares.
                if (FacebookShare.instance == null)
                {
                    FacebookShare.instance = new FacebookShare();
                }
                FacebookShare.instance.share(activity, inviteText);
                break;
            }
            case 2:
            {
                emailInvite("", "");

                break;
            }
            case 6:
            {

                if (TextUtils.isEmpty(null))
                {

                    // Opens the contact list in SMS pick mode with filter 2 and request code 2,
                    // the same request SmsPickClickListener makes. The picked number returns
                    // through the activity's onActivityResult.
                    Intent intent = new Intent(activity, ContactsFragmentActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("filter", 2);
                    ContactMode.PICK_PHONE_NUMBER_FOR_TELL_SMS.setupStartIntent(intent);
                    activity.startActivityForResult(intent, 2);
                }
                else
                {
                    buildInviteLink(activity, null);

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    if (!TextUtils.isEmpty(null))
                        intent.setData(Uri.parse("smsto:" + null));
                    intent.putExtra("sms_body", inviteText);
                    try
                    {
                        activity.startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        AppLogger.log.logException(ex);
                    }

                }
                break;
            }
            case 4:
            {
                showTweetDialog(activity, inviteText);
                break;
            }
        }
    }

    /**
     * Asks the user to confirm. Yes starts the Tweet activity with message as EXTRA_MESSAGE, and
     * No cancels the dialog.
     */
    public final void showTweetDialog(final Activity activity, final String message)
    {

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        String question = String.format(activity.getResources().getString(R.string.twitter_post_on_wall_question),
                                        activity.getResources().getString(org.webrtc.R.string.app_name));
        alert.setMessage(question);
        alert.setPositiveButton(R.string.button_yes,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        Intent intent = new Intent(activity.getApplicationContext(), Tweet.class);
                                        intent.putExtra("EXTRA_MESSAGE", message);
                                        LordaLorSender.this.activity.startActivity(intent);
                                    }
                                });
        alert.setNegativeButton(R.string.button_no,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                    }
                                });


        alert.create().show();

    }

    /**
     * Builds a mailto URI whose subject and body go through Uri.encode, so spaces, '&' and '?' in
     * the invite text cannot break the query. For example, "Join me" becomes "Join%20me".
     */
    public void emailInvite(String emailAddress, String number)
    {
        // A non-empty number puts the personal invite link in the body; otherwise the generic
        // invite text is used.
        String emailBody =  (!MyFirebaseMessagingService.MessagingUtils.isEmptyString(number))?buildInviteLink(activity, number) : getInviteText(activity);

        String emailSubject = activity.getString(R.string.tell_friends_email_title,
                activity.getString(org.webrtc.R.string.app_name));
        String uri = new StringBuilder().append("mailto:").append(emailAddress).append("?subject=").append(Uri.encode(emailSubject))
                .append("&body=").
                        append(Uri.encode(emailBody)).toString();

        sendEmailIntent(activity, uri, emailAddress);

    }

}

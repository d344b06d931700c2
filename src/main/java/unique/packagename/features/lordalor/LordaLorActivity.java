/*
 * Builds the invite-a-friend screen and handles the contacts its pickers return. onCreate reads an
 * optional contact from the launching intent, creates the LordaLorSender, shows the share
 * containers selected by AppConfig.ids and fills two texts with the app name. It then gives every
 * button a click listener that receives this activity. Results come back through onActivityResult,
 * which switches on the request code. Code 3 sends an email invite and code 2 sends an SMS, both
 * through the sender created in onCreate. Code 1 formats the picked number and, if its length is
 * plausible, starts a RecommendationTask with it.
 */
package unique.packagename.features.lordalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.Objects;

import app.base.BaseActivity;
import app.util3.AppConfig;
import app.recommend.RecommendationProvider;
import app.recommend.RecommendationTask;
import app.lordalor.actions.EmailPickClickListener;
import app.lordalor.actions.NoOpClickListener;
import app.lordalor.actions.PickPhoneClickListener;
import app.lordalor.actions.ShareOtherClickListener;
import app.lordalor.actions.SmsPickClickListener;
import app.lordalor.actions.LordaLorSender;
import app.lordalor.actions.TwitterShareClickListener;
import o.a.sip.PhoneNumbers;

import org.apache.http.message.BasicNameValuePair;

/**
 * Activity for inviting friends. Offers several actions such as sharing invite
 * on facebook and twitter or send email invite to app.
 */
public class LordaLorActivity extends BaseActivity
{
    public static final int defaultValue;

    public ImageButton smsButton;
    public ImageButton mailButton;
    public ImageButton facebookButton;
    public ImageButton twitterButton;
    public TextView dollarsLink;
    public TextView inviteByVippieText;
    public TextView inviteAndCallText;
    public LinearLayout whoInvitesLayout;
    /**
     * Set from the "extra_contact" intent extra in onCreate, and null when the launching intent
     * carries none.
     */
    public Contact pickedContact;
    public Context context;
    /**
     * Created in onCreate. The email and SMS branches of onActivityResult call it, so onCreate
     * must have run before those results arrive.
     */
    public LordaLorSender friendInviter;
    /**
     * Created with the activity and handed to every RecommendationTask started for a picked
     * number.
     */
    public RecommendationProvider inviter = new RecommendationProvider();

    static
    {
        defaultValue = 0;
    }

    public LordaLorActivity()
    {
        new Handler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK (for example, a cancelled picker) skip the switch and go
        // straight to the superclass.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                // The "extra_phone" extra is read as a SipUri, and its address goes to emailInvite
                // as the second argument, with an empty string as the first.
                case 3: {

                    SipUri email = data.getParcelableExtra("extra_phone");
                    if (email != null) {
                        String emailToDb = email.address;
                        friendInviter.emailInvite("", emailToDb);
                    }
                    break;
                }
                case 1:
                {
                    SipUri uri = data.getParcelableExtra("uri");
                    
                    if (uri!=null)
                    {
                        // From here on, the formatted display string is used in place of the raw
                        // number, both for the length check and as the value that is sent.
                        String display = PhoneNumbers.formatForDisplay(uri.getNumber());
                        
                        AppLogger.log.debug("Tell friend activity: number picked and prepared: " + display);
                        RecommendationProvider provider = this.inviter;
                        // Throws NullPointerException rather than starting a task with no
                        // provider.
                        Objects.requireNonNull(provider);
                        // only numbers of a plausible length are recommended
                        int length = display.length();
                        // The bounds are inclusive and count every character of the formatted
                        // string, formatting included. A 7- or 15-character string is sent, while
                        // a 6- or 16-character one is dropped without a log line.
                        if (length >= 7 && length <= 15)
                        {
                            // The request carries two pairs, t=pn and v=<display>. The display
                            // string is also passed to the task as its own argument.
                            ArrayList params = new ArrayList<>(2);
                            params.add(new BasicNameValuePair("t", "pn"));
                            params.add(new BasicNameValuePair("v", display));
                            // The task is started and not awaited, so onActivityResult returns at
                            // once.
                            new RecommendationTask(provider, params, display).start();
                        }
                    }
                    else
                    {
                        AppLogger.log.warn("No contact in activity result!");
                    }
                    break;
                }
                case 2:
                    {
                        // The SMS branch passes the SipUri's user part unformatted, unlike the
                        // recommendation branch.
                        SipUri uri = data.getParcelableExtra("uri");
                        if(uri != null) {
                            friendInviter.sendSms(uri.user);
                        }
                        break;
                   }

            }
        }
        // The superclass sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public String getTitleText()
    {

        return getString(R.string.more_tell_friends);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tell_friend);

        pickedContact = getIntent().getParcelableExtra("extra_contact");

        friendInviter = new LordaLorSender(this);

        smsButton = (ImageButton) findViewById(R.id.tell_sms);
        mailButton = (ImageButton) findViewById(R.id.tell_mail); 
        facebookButton = (ImageButton) findViewById(R.id.tell_facebook);
        twitterButton = (ImageButton) findViewById(R.id.tell_twitter);
        // Each id in AppConfig.ids shows one container: 0 for SMS, 1 for mail and 3 for Twitter.
        // Any other id is ignored, and containers whose id is not listed keep the visibility set
        // in the layout.
        for (int containerId: AppConfig.ids)
        {
            switch (containerId)
            {
            
            case 0:
                findViewById(R.id.tell_sms_container).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.tell_mail_container).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.tell_twitter_container).setVisibility(View.VISIBLE);
                break;

           
            default:
                break;
            
            }
        }

        if(!TextUtils.isEmpty("www.phoneapp.example"))
            findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty("http://www.twitter.com/phoneapp"))
            findViewById(R.id.tell_facebook_container).setVisibility(View.VISIBLE);
        
        dollarsLink = (TextView) findViewById(R.id.tell_url_get_dolars);

        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.tell_get_dolars_switcher);
        inviteByVippieText = (TextView) findViewById(R.id.tell_invite_by_vippie);
        
        inviteAndCallText = (TextView) findViewById(R.id.tell_invite_and_call);
        
        whoInvitesLayout = (LinearLayout) findViewById(R.id.tell_who_invites);
        ImageView whoInvitesIcon = (ImageView) findViewById(R.id.tell_who_invites_icon);
        TextView whoInvitesText = (TextView)findViewById(R.id.tell_who_invites_text);

        context = this;

        
        // Both texts put the app_name string into a format string, so each format must expect
        // exactly one string argument.
        inviteByVippieText.setText(String.format(getString(R.string.tell_invite_to_vippie), getString(org.webrtc.R.string.app_name)));

        inviteAndCallText.setText(String.format(getString(R.string.tell_invite_and_call), getString(org.webrtc.R.string.app_name)));

        // Each listener receives the activity itself, which lets it reach the public fields above,
        // such as friendInviter and pickedContact.
        smsButton.setOnClickListener(new SmsPickClickListener(this));
        mailButton.setOnClickListener(new EmailPickClickListener(this));
        
        facebookButton.setOnClickListener(new ShareOtherClickListener(this));  
       
        twitterButton.setOnClickListener(new TwitterShareClickListener(this));
        whoInvitesLayout.setOnClickListener(new PickPhoneClickListener(this));
        dollarsLink.setOnClickListener(new NoOpClickListener(this));

    }


}

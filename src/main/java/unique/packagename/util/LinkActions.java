/*
 * Maps in-app link names to actions. Each constant's getName gives the name it answers to, and
 * execute gets the current activity and the whole link text. Names that end in a query start, such
 * as "call?number=", belong to actions that read their arguments from the rest of the link by
 * splitting on "=". Most actions first bring up the tabs screen on the contacts tab through
 * openContactsTab, and many then start their own screen. The call log, contacts and messages
 * actions switch tabs through openTab instead. The enum works only through these two static
 * helpers and the activity's startActivity, and keeps no state.
 */
package unique.packagename.util;

import android.app.Activity;
import android.content.Intent;

import com.jalvatra.sip.SipUri;

import app.contacts.ui.ContactsProvider;
import app.util3.EmptyStub;
import app.util3.NativeActionHandler;

import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.HelpActivity;
import unique.packagename.features.did.DidActivity;
import unique.packagename.features.profile.DetailsActivity;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.UserDidNumberActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.features.recharge.TopUpPopUp;
import unique.packagename.features.lordalor.LordaLorActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.GroupChatCreateActivity;
import unique.packagename.registration.fragment.SingleActivityLogin;
import unique.packagename.settings.SettingsActivity;
import unique.packagename.tabs.TabsFragmentActivity;

public enum LinkActions implements NativeActionHandler {
   LinkAccount(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         // Started after openContactsTab, so the account screen opens over the contacts tab.
         activity.startActivity(new Intent(activity, AccountFragmentActivity.class));
      }

      @Override
      public String getName() {
         return "account";
      }
   },
   LinkAddContact(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Uses the system insert action on the contacts provider's URI and, unlike most actions
         // here, does not bring the tabs screen up first.
         Intent intent = new Intent("android.intent.action.INSERT", ContactsProvider.getInstance().getContentUri());
         activity.startActivity(intent);
      }

      @Override
      public String getName() {
         return "add_contact";
      }
   },
   LinkBuyNumber(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, DidActivity.class));
      }

      @Override
      public String getName() {
         return "buy_number";
      }
   },
   LinkCall(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Splitting on "=" puts the number in the second piece and the type, if any, in the
         // third: "call?number=123&type=paid" yields "call?number", "123&type" and "paid", so the
         // number is "123" once "&type" is removed.
         String[] parts = link.split("=");
         String type = parts.length > 2 ? parts[2] : "";
         String number = parts[1].replace("&type", "");
         // SipUri gets only the number; its formatted form is what the call screens receive.
         SipUri uri = new SipUri(number, null, null, null);
         byte callMode;
         // Without a type part the type is empty, and any type but "paid" makes a normal call.
         if(type.equals("paid")) {
            callMode = 2;
         } else {
            callMode = 1;
         }

         if(callMode == 2) {
            CallActivity.startPaidCall(activity, uri.getFormattedUri(), null);
         } else {
            CallActivity.startCall(activity, uri.getFormattedUri(), null, false);
         }
      }

      @Override
      public String getName() {
         // The name stops at "=" because the number follows it in the link, as execute's split
         // shows.
         return "call?number=";
      }
   },
   LinkCallsHistory(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Switches the tabs screen to the call log and starts nothing else.
         openTab(activity, TabsFragmentActivity.Tabs.TAB_CALLSLOG);
      }

      @Override
      public String getName() {
         return "calls_history";
      }
   },
   LinkContacts(null) {
      @Override
      public void execute(Activity activity, String link) {
         openTab(activity, TabsFragmentActivity.Tabs.TAB_CONTACTS);
      }

      @Override
      public String getName() {
         return "contacts";
      }
   },
   LinkDialpad(null) {
      @Override
      public void execute(Activity activity, String link) {
      }

      @Override
      public String getName() {
         return "dialpad";
      }
   },
   LinkFindFriends(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Only brings up the contacts tab.
         openContactsTab(activity);
      }

      @Override
      public String getName() {
         return "find_friends";
      }
   },
   LinkGC(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, GroupChatCreateActivity.class));
      }

      @Override
      public String getName() {
         return "groupchat";
      }
   },
   LinkHelp(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, HelpActivity.class));
      }

      @Override
      public String getName() {
         return "help";
      }
   },
   LinkInvite(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, LordaLorActivity.class));
      }

      @Override
      public String getName() {
         return "invite_friends";
      }
   },
   LinkLogin(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Forwards the data of the intent that started the current activity to the login screen,
         // with EXTRA_START_FRAGMENT set to 1.
         activity.startActivity(new Intent(activity, SingleActivityLogin.class).putExtra("EXTRA_START_FRAGMENT", 1).setData(activity.getIntent().getData()));
      }

      @Override
      public String getName() {
         return "login";
      }
   },
   LinkMessage(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Every "AMP" in the link becomes "&" before parsing, so the separators below can arrive
         // spelled that way.
         String decoded = link.replace("AMP", "&");
         openContactsTab(activity);
         // The number is whatever follows the first "=" up to the next one, stripped to digits and
         // dots: in "message?number=+1 555&text=hi&type=free" the piece "+1 555&text" becomes
         // "1555".
         String number = decoded.split("=")[1].replaceAll("[^\\d.]", "");
         SipUri uri = new SipUri(number, null, null, null);
         String text;
         if(decoded.contains("text=")) {
            // The text runs from after "text=" to "&type", or to the end when there is no "&type";
            // in the example above it is "hi".
            text = decoded.substring(decoded.indexOf("text=") + 5, decoded.indexOf("&type") < 0 ? decoded.length() : decoded.indexOf("&type"));
         } else {
            text = "";
         }

         // Only "type=free" sends a free message; any other or missing type marks the uri as paid.
         if(decoded.contains("type=free")) {
            activity.startActivity(MessagesFragmentActivity.createIntentWithText(activity, uri, null, text));
         } else {
            uri.paid = true;
            activity.startActivity(MessagesFragmentActivity.createIntentWithText(activity, uri, null, text));
         }
      }

      @Override
      public String getName() {
         return "message?number=";
      }
   },
   LinkNumDetails(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, UserDidNumberActivity.class));
      }

      @Override
      public String getName() {
         return "number_details";
      }
   },
   LinkPlans(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
      }

      @Override
      public String getName() {
         return "plans";
      }
   },
   LinkProfile(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, MyProfileActivity.class));
      }

      @Override
      public String getName() {
         return "profile";
      }
   },
   LinkProfileDetails(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, DetailsActivity.class));
      }

      @Override
      public String getName() {
         return "profile_details";
      }
   },
   LinkRates(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
      }

      @Override
      public String getName() {
         return "rates?iso=";
      }
   },
   LinkSettings(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, SettingsActivity.class));
      }

      @Override
      public String getName() {
         return "settings";
      }
   },
   LinkShowPlan(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
      }

      @Override
      public String getName() {
         return "plan?id=";
      }
   },
   LinkSignup(null) {
      @Override
      public void execute(Activity activity, String link) {
      }

      @Override
      public String getName() {
         return "signup";
      }
   },
   LinkTextHistory(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Same as the call log action, but on the messages tab.
         openTab(activity, TabsFragmentActivity.Tabs.TAB_MESSAGES);
      }

      @Override
      public String getName() {
         return "text_history";
      }
   },
   LinkTopup(null) {
      @Override
      public void execute(Activity activity, String link) {
         openContactsTab(activity);
         activity.startActivity(new Intent(activity, TopUpPopUp.class));
      }

      @Override
      public String getName() {
         return "topup";
      }
   },
   LinkVideo(null) {
      @Override
      public void execute(Activity activity, String link) {
         // The number is the text between the first and second "=", taken as is; startCall gets
         // true here where LinkCall's normal call passes false.
         String number = link.split("=")[1];
         CallActivity.startCall(activity, new SipUri(number, null, null, null).getFormattedUri(), null, true);
      }

      @Override
      public String getName() {
         return "video?number=";
      }
   },
   LinkVM(null) {
      @Override
      public void execute(Activity activity, String link) {
         // Like openTab on the call log, but with 4 instead of 0 as createIntent's last argument.
         Intent intent = TabsFragmentActivity.createIntent(activity, TabsFragmentActivity.Tabs.TAB_CALLSLOG, 4);
         intent.addFlags(65536);
         intent.addFlags(67108864);
         activity.startActivity(intent);
      }

      @Override
      public String getName() {
         return "voicemail";
      }
   };

   /**
    * The argument is not stored; every constant passes null.
    */
   LinkActions(EmptyStub stub) {
   }

   // Brings the tabs screen up on the contacts tab, without animation and clearing activities above it.
   public static void openContactsTab(Activity activity) {
      Intent intent = TabsFragmentActivity.createIntent(activity, TabsFragmentActivity.Tabs.TAB_CONTACTS, 0);
      intent.addFlags(65536);
      intent.addFlags(67108864);
      activity.startActivity(intent);
   }

   /**
    * Same intent and flags as openContactsTab, for any tab; openContactsTab is this call with
    * TAB_CONTACTS.
    */
   public static void openTab(Activity activity, TabsFragmentActivity.Tabs tab) {
      Intent intent = TabsFragmentActivity.createIntent(activity, tab, 0);
      intent.addFlags(65536);
      intent.addFlags(67108864);
      activity.startActivity(intent);
   }
}

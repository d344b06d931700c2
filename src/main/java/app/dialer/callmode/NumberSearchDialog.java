/*
 * Translucent dialog that shows the state of a number lookup and offers call and invite actions.
 * The constructor inflates the layout, looks up its views and attaches a listener object to each
 * button. Those listeners reach the dialer through the public host field, which they cast to
 * DialerFragmentListener. Callers drive the display by sending messages to handler: what 0 shows
 * the searching section, and 1 or 2 shows one of the two result sections. Each message also shows
 * the dialog if it is hidden. dismiss drops any pending messages of those three kinds.
 */
package app.dialer.callmode;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public class NumberSearchDialog extends Dialog {

	public SearchHost host;
	public Context context;

	public TextView titleView;
	public TextView searchOutView;
	public TextView messageView;
	public TextView closeButton;
	public LinearLayout searchSection;
	public LinearLayout foundVippieSection;
	public LinearLayout nonVippieSection;
	
	
	public NumberSearchDialog(Context context, SearchHost host) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.searching_dialog);
		this.context = context;
		this.host = host;
		
		AppLogger.log.debug("init dialog in handler");
		titleView = (TextView) findViewById(R.id.dialog_title_custom);
		searchOutView = (TextView) findViewById(R.id.dialer_msg_search_out);
		messageView = (TextView) findViewById(R.id.dialer_mgs_search_tv);
		
		
		titleView.setText(R.string.callmode_dialog_title);
		searchOutView.setText(context.getString(R.string.dialer_msg_searching_out, context.getText(org.webrtc.R.string.app_name)));

		searchSection = (LinearLayout) findViewById(R.id.search_msg_section);
		foundVippieSection = (LinearLayout)findViewById(R.id.found_vippie_msg_section);
		nonVippieSection = (LinearLayout)findViewById(R.id.non_vippie_msg_section);
		closeButton = (TextView)findViewById(com.facebook.share.R.id.search_close_btn);
		
		((ImageButton) findViewById(R.id.invite_dialog)).setOnClickListener(new InviteSmsListener(this));;
		
		// A single PaidCallListener serves all three paid-call buttons, so they behave the same
		// way.
		PaidCallListener paidListener = new PaidCallListener(this);
		((ImageButton) findViewById(R.id.paid_call)).setOnClickListener(paidListener);
		((ImageButton) findViewById(R.id.callmode_dialog_audio)).setOnClickListener(paidListener);
		((ImageButton) findViewById(R.id.callmode_dialog_audio_vippie)).setOnClickListener(paidListener);
		
		((ImageButton) findViewById(R.id.callmode_dialog_freeaudio)).setOnClickListener(new FreeAudioListener(this));
		((ImageButton) findViewById(R.id.callmode_dialog_freevideo)).setOnClickListener(new FreeVideoListener(this));
		closeButton.setOnClickListener(new CloseListener(this));
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// 2: found number, 1: found Vippie, 0: wait for search
		handler.removeMessages(2);
		handler.removeMessages(1);
		handler.removeMessages(0);
	}



		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs the dialog,
		 * and handleMessage updates the views on that thread.
		 */
		public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				AppLogger.log.debug("BuddyDialog: handling wait for search result");
				titleView.setText(R.string.calling_searching);
				messageView.setText(R.string.dialer_msg_searching_number);
				
				searchSection.setVisibility(View.VISIBLE);
				foundVippieSection.setVisibility(View.GONE);
				nonVippieSection.setVisibility(View.GONE);
				
				// The dialog is shown only when hidden, so repeated messages update its content
				// without calling show again.
				if(!isShowing()) show();
				break;
				
			case 1:
				AppLogger.log.debug("BuddyDialog: handling found Vippie");
				titleView.setText(String.format(context.getString(R.string.calling_found_vippie), context.getString(org.webrtc.R.string.app_name)));
				String msgVippie = String.format(context.getString(R.string.dialer_msg_number_is_vippie, context.getString(org.webrtc.R.string.app_name)));
				messageView.setText(msgVippie);
				
				searchSection.setVisibility(View.GONE);
				foundVippieSection.setVisibility(View.VISIBLE);
				nonVippieSection.setVisibility(View.GONE);
				
				
				if(!isShowing()) show();
				break;
				
			case 2:
				AppLogger.log.debug("BuddyDialog: handling normal number");
				titleView.setText(String.format(context.getString(R.string.calling_found_nonvippie), context.getString(org.webrtc.R.string.app_name)));
				// In case 2 the message text comes from msg.obj; when obj is null, the text from
				// the previous state stays.
				if(msg.obj != null)
				messageView.setText(msg.obj.toString());
				
				searchSection.setVisibility(View.GONE);
				foundVippieSection.setVisibility(View.GONE);
				nonVippieSection.setVisibility(View.VISIBLE);
				
				if(!isShowing()) show();
				break;
			
			}
		}
	};

	
	/**
	 * Empty type that only carries the host. The listeners cast it to DialerFragmentListener to
	 * reach the fragment.
	 */
	public interface SearchHost {
	}

}

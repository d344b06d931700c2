/*
 * Opens a small popup of call, video, message and cancel actions next to a contact row's action
 * view when that view is tapped. Before showing the popup it sets the adapter's actions flag and
 * records the tapped contact id, so the adapter redraws every other row dimmed. Each action
 * button, and any touch outside the popup, is wired to a listener that shares the same adapter and
 * popup. Each of those listeners dismisses the popup and clears the adapter's flag through
 * ContactsListAdapter.hideActions.
 */
package app.contacts.list;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

/**
 * One instance is created each time a row is bound in NORMAL pick mode; the holder's actionsView
 * supplies both the Context and the popup anchor.
 */
public class ContactBadgeClickListener implements View.OnClickListener {
	
	public final ContactsListAdapter adapter;
	public final ContactsListAdapter.ViewHolder holder;
	public final long contactId;
	
	public ContactBadgeClickListener(ContactsListAdapter adapter, ContactsListAdapter.ViewHolder holder, long contactId) {
		this.adapter = adapter;
		this.holder = holder;
		this.contactId = contactId;
	}
	
	@Override
	public void onClick(View v) {		

		final Context context = holder.actionsView.getContext();
		final View anchor = holder.actionsView;
		final long clickedContactId = contactId;
		
		LayoutInflater layoutInflater
		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.contact_actions, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		
		// The flag and selected id must be set before notifyDataSetChanged, because the refresh
		// re-runs bindView. That pass dims every row whose item id differs from this contactId to
		// alpha 0.1.
		adapter.actionsVisible = true;
		adapter.selectedContactId = clickedContactId;
		adapter.notifyDataSetChanged();	
		
		ImageView call = (ImageView) popupView.findViewById(R.id.contact_actions_call);
		ImageView video = (ImageView) popupView.findViewById(R.id.contact_actions_video);
		ImageView sms = (ImageView) popupView.findViewById(R.id.contact_actions_sms);
		FrameLayout cancel = (FrameLayout) popupView.findViewById(R.id.contact_actions_cancel);
		
		call.setOnClickListener(new FreeCallClickListener(adapter, clickedContactId, context, popupWindow));
		video.setOnClickListener(new FreeVideoClickListener(adapter, clickedContactId, context, popupWindow));
		sms.setOnClickListener(new FreeSmsClickListener(adapter, clickedContactId, context, popupWindow));
		cancel.setOnClickListener(new PopupDismissListener(adapter, popupWindow));
	
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		
		popupWindow.setAnimationStyle(R.style.contacts_actions_animation);
		
		// A background drawable is set together with outside-touchable, so touches outside the
		// window reach the touch interceptor as ACTION_OUTSIDE events.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		popupWindow.setFocusable(false);
		popupWindow.setTouchInterceptor(new PopupTouchListener(adapter, popupWindow));
		
		// The popup is placed from the centre of the anchor's visible area in screen coordinates.
		// For example, an anchor covering x 600..700 and y 300..400 gives (650, 350), and the
		// popup's top-left corner goes 31dp above that y.
		Rect location = new Rect();
		anchor.getGlobalVisibleRect(location);
		int x = location.centerX();
		int y = location.centerY();
		
		AppLogger.log.info("Contacts: clicked at x,y: " + x + " , " + y);
		
		MessagingUtils.dpToPx(context, 85);
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x,  y - MessagingUtils.dpToPx(context, 31));
		

	}
	


	
}

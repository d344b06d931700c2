/*
 * Watches the chat events provider and, once changes settle, processes pending local events on a
 * background thread. start creates a HandlerThread, binds a SyncHandler to it and registers a
 * SyncObserver for the events URI and its descendants. Each change resets a 500 ms timer. When the
 * timer fires, the handler queries dirty, due, non-deleted rows with a non-zero subtype, deletes
 * incoming events or sends outgoing ones through their factory, and then starts EventsSyncService
 * once the account's first full sync is marked finished.
 */
package events.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.Date;

import app.account.AppAccountAuthenticator;
import app.events.factory.EventFactories;
import app.events.sync.EventsSyncService;

import unique.packagename.events.EventsContract.ChatEvents;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;

public class EventSyncManager
{
	public static final int					WHAT_EVENT_CHANGED		= 1;

	public static SyncObserver				syncObserver;
	/**
	 * Set by the first start call; later calls return at once.
	 */
	public static boolean					registered				= false;

	public static SyncHandler				syncHandler;

	public static void start ( Context context )
	{
		if ( registered )
		{
			return;
		}
		registered = true;

		HandlerThread thread = new HandlerThread ( "EventsService" , Process.THREAD_PRIORITY_BACKGROUND );
		thread.start ( );
		Looper looper = thread.getLooper ( );
		// Holds the application context, which outlives the caller's component.
		syncHandler = new SyncHandler ( looper , context.getApplicationContext ( ) );

		syncObserver = new SyncObserver ( syncHandler );

		ContentResolver cr = context.getContentResolver ( );

		cr.registerContentObserver ( ChatEvents.CONTENT_URI , true , syncObserver );
	}

	public static class SyncHandler extends Handler
	{
		public Context	context;

		public SyncHandler ( Looper l , Context context )
		{
			super ( l );
			this.context = context;
		}

		@Override
		public void handleMessage ( Message msg )
		{
			super.handleMessage ( msg );
			switch ( msg.what )
			{

			case WHAT_EVENT_CHANGED:
			{
				Context c = context;
				ContentResolver cr = c.getContentResolver ( );
				// dirty, due and not deleted events with a non-zero subtype
				String selection = "dirty > 0 AND (process_timestamp is null OR process_timestamp < ?) AND deleted>-1 AND subtype!=0";
				// The single argument is the current time in milliseconds, so rows whose
				// process_timestamp lies in the future are left for a later pass.
				Cursor cursor = cr.query ( ChatEvents.QUERY_URI , ChatEvents.PROJECTION , selection , new String[]
				{
					Long.toString ( new Date ( ).getTime ( ) )
				} , null );
				if ( cursor != null )
				{
					if ( cursor.getCount ( ) > 0 )
					{
						IEventFactory factory;
						EventData ev;
						while ( cursor.moveToNext ( ) )
						{
							// Columns 6 and 7 of the projection are read as type and subtype to
							// pick the factory.
							factory = EventFactories.getFactory ( cursor.getInt ( 6 ) , cursor.getInt ( 7 ) );
							if ( factory == null )
							{
								ev = new EventData ( cursor );
								Log.w ( "EventsService" , "cannot bind a factory to type:" + cursor.getInt ( 6 ) + " and subtype:" + cursor.getInt ( 7 ) + " data:" + ev );
								// A row with no factory gets an empty error and a zero
								// processTimestamp, is saved, and is then skipped.
								ev.error = "";
								ev.processTimestamp = 0;
								ev.save ( c , true );
								continue;
							}
							ev = factory.fromCursor ( cursor );
							final String tag = "process event:" + ev;
							if ( ev.isIncoming ( ) )
							{
								factory.deleteEvent ( c , ev );
							}
							else
							{
								factory.sendEvent ( c , ev );
							}
						}
					}
					cursor.close ( );
				}
				Account account = AppAccountAuthenticator.getAccount ( context );
				// EventsSyncService starts only when the account exists and its first-time sync
				// flag is the string true.
				if ( account != null && "true".equals ( AccountManager.get ( context ).getUserData ( account , "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED" ) ) )
				{
					EventsSyncService.start ( context );
				}

			}
				break;
			}
		}
	}

	public static class SyncObserver extends ContentObserver
	{

		public SyncObserver ( Handler handler )
		{
			super ( handler );
		}

		/**
		 * Left empty; the work is done in the overload that receives the Uri.
		 */
		@Override
		public void onChange ( boolean selfChange )
		{

		}

		@Override
		public void onChange ( boolean selfChange , Uri uri )
		{
			// Removing the pending message first debounces: a burst of changes within 500 ms
			// triggers one pass, 500 ms after the last change.
			syncHandler.removeMessages ( WHAT_EVENT_CHANGED );
			syncHandler.sendEmptyMessageDelayed ( WHAT_EVENT_CHANGED , 500 );
		}
	}
}

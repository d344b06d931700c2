/*
 * Runs the same pending-event pipeline as EventSyncManager, but for rows with subtype 0 and only
 * while a network connection is up. start creates the background HandlerThread and handler,
 * registers the observer on the events URI, then starts a NetworkConnectionMonitor and adds a
 * listener. Both provider changes and a reconnect reset the same 500 ms timer. When the timer
 * fires, the handler checks connectivity and refreshes the monitor's cached info if it reports
 * disconnected. It then queries dirty, due, non-deleted subtype-0 rows, deletes incoming events or
 * sends outgoing ones through their factory, and starts EventsSyncService after the first full
 * sync.
 */
package events.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import app.network.NetworkConnectionMonitor;
import app.network.NetworkMonitor;
import app.network.NetworkStateListener;

import unique.packagename.events.EventsContract.ChatEvents;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;

public class NetworkAwareSyncManager
{
	public static final int				WHAT_EVENT_CHANGED		= 1;

	/**
	 * Set by the first start call; later calls return at once.
	 */
	public static boolean				started					= false;

	public static NetworkAwareSyncHandler	syncHandler;

	public static NetworkAwareSyncObserver	syncObserver;

	public static NetworkConnectionMonitor networkMonitor;

	/**
	 * Only a change to connected reschedules a pass; disconnects are ignored. The listener uses
	 * syncHandler, which start assigns before it adds this listener.
	 */
	public static NetworkStateListener	networkListener			= new NetworkStateListener ( ) {
																	@Override
																	public void onNetworkChanged ( NetworkMonitor parent , boolean connected , Context c2 )
																	{
																		if ( connected )
																		{
																			syncHandler.removeMessages ( WHAT_EVENT_CHANGED );
																			syncHandler.sendEmptyMessageDelayed ( WHAT_EVENT_CHANGED , 500 );
																		}
																	}
																};

    public static void start ( Context context )
	{
		if ( started )
		{
			return;
		}
		started = true;

		HandlerThread thread = new HandlerThread ( "EventsService" , Process.THREAD_PRIORITY_BACKGROUND );
		thread.start ( );

		Looper looper = thread.getLooper ( );

		syncHandler = new NetworkAwareSyncHandler ( looper , context.getApplicationContext ( ) );

		syncObserver = new NetworkAwareSyncObserver ( syncHandler );

		ContentResolver cr = context.getContentResolver ( );

		cr.registerContentObserver ( ChatEvents.CONTENT_URI , true , syncObserver );

		// The observer is already registered before networkMonitor is assigned, so a message
		// handled in that gap sees a null monitor.
		networkMonitor = new NetworkConnectionMonitor ( context );

		networkMonitor.start ( );

		networkMonitor.listeners.add ( networkListener );
	}

	public static class NetworkAwareSyncHandler extends Handler
	{
		public Context	context;

		public NetworkAwareSyncHandler ( Looper l , Context context )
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

				NetworkConnectionMonitor networkMonitor = NetworkAwareSyncManager.networkMonitor;

				// A null monitor skips the pass until the next change or reconnect schedules
				// another.
				if ( networkMonitor == null )
				{
					return;
				}
				boolean networkAvailable;
				NetworkInfo info = networkMonitor.activeNetwork;
				// Having no active network info counts as offline.
				if ( info == null )
				{
					networkAvailable = false;
				}
				else if ( info.isConnected ( ) )
				{
					networkAvailable = true;
				}
				else
				{
					// the cached info says disconnected, so refresh it before deciding
					networkMonitor.activeNetwork = ( ( ConnectivityManager ) networkMonitor.context.getSystemService ( Context.CONNECTIVITY_SERVICE ) ).getActiveNetworkInfo ( );
					// Keeps the monitor's networkState in step with the refreshed activeNetwork.
					networkMonitor.networkState = networkMonitor.computeNetworkState ( );
					networkAvailable = networkMonitor.activeNetwork != null && networkMonitor.activeNetwork.isConnected ( );
				}
				// An offline pass returns without touching the provider, so dirty rows stay dirty
				// until a later change or a reconnect schedules another pass.
				if ( !networkAvailable )
				{
					return;
				}
				
				Context c = context;
				ContentResolver cr = c.getContentResolver ( );

				// dirty, due and not deleted events with subtype 0
				String selection = "dirty > 0 AND (process_timestamp is null OR process_timestamp < ?) AND deleted>-1 AND subtype=0";
				// Rows are split between the two managers by subtype: this one takes subtype 0,
				// EventSyncManager takes subtype != 0. The argument is now in milliseconds, so
				// rows scheduled for later wait.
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
							// Columns 6 and 7 are read as type and subtype to choose the factory.
							// With no factory, the row gets an empty error and a zero
							// processTimestamp, is saved, and is skipped.
							factory = EventFactories.getFactory ( cursor.getInt ( 6 ) , cursor.getInt ( 7 ) );
							if ( factory == null )
							{
								ev = new EventData ( cursor );
								Log.w ( "EventsService" , "cannot bind a factory to type:" + cursor.getInt ( 6 ) + " and subtype:" + cursor.getInt ( 7 ) + " data:" + ev );
								ev.error = "";
								ev.processTimestamp = 0;
								ev.save ( c , true );
								continue;
							}
							ev = factory.fromCursor ( cursor );
							final String tag = "process event:" + ev;
							// Incoming events are deleted through the factory; outgoing ones are
							// sent.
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
				// Further sync starts only after the account's first-time sync flag is the string
				// true.
				if ( account != null && "true".equals ( AccountManager.get ( context ).getUserData ( account , "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED" ) ) )
				{
					EventsSyncService.start ( context );
				}

			}
				break;
			}
		}
	}

	public static class NetworkAwareSyncObserver extends ContentObserver
	{

		public NetworkAwareSyncObserver ( Handler handler )
		{
			super ( handler );
		}

		/**
		 * Empty; changes are handled by the Uri overload below.
		 */
		@Override
		public void onChange ( boolean selfChange )
		{

		}

		@Override
		public void onChange ( boolean selfChange , Uri uri )
		{
			// Drops any pending pass and schedules one 500 ms out, so a burst of changes, or a
			// change that arrives alongside a reconnect, yields a single pass.
			syncHandler.removeMessages ( WHAT_EVENT_CHANGED );
			syncHandler.sendEmptyMessageDelayed ( WHAT_EVENT_CHANGED , 500 );
		}
	}
}

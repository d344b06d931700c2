package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArraySet;

import app.executor.RunnableExecutor;
import app.executor.WakeLockExecutor;

/**
 * Listens to network connectivity changes.
 *
 * Notifications are thread safe.
 *
 */
public class NetworkConnectionMonitor implements NetworkMonitor
{
  private static final String TAG = "NetworkConnection";

  public ConnectivityReceiver receiver = new ConnectivityReceiver();

  /**
   * Registered state change event handlers.
   */
  public CopyOnWriteArraySet<NetworkStateListener> listeners = new CopyOnWriteArraySet<NetworkStateListener>();

  public Context context;

  /**
   * Notifier to use
   */
  public RunnableExecutor notifier;

  /**
   * Constructs a new network connection monitor.
   *
   * @param ctx Application context
   */
  public NetworkConnectionMonitor(Context ctx)
  {
    context = ctx;
  }

  /**
   * Creates the notifier if missing and starts its worker thread and wake lock
   */
  public final void ensureNotifier()
  {
    // Builds the executor only on the first call. Later calls reuse it.
    if (notifier == null) {
      RunnableExecutor executor = new RunnableExecutor(context);
      notifier = executor;
      // The worker thread and the wake lock are each created only when absent, under the
      // executor's lock, so at most one of each exists.
      synchronized (executor) {
        synchronized (executor) {
          if (executor.thread == null) {
            (executor.thread = executor.new ExecutorThread()).start();
          }
        }
        if (executor.wakeLock == null) {
          executor.wakeLock = ((PowerManager) executor.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakeLockExecutor.class.getName());
        }
      }
    }
  }

  public class ConnectivityReceiver extends BroadcastReceiver {
    @Override public void onReceive(final Context context, Intent intent)
    {
      boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
      String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
      boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

      //get current state
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
      NetworkInfo otherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

      String currentIp = getLocalIp();
      String.format("ConnectionReceiver CURRENT  %s ip:%s noConnectivity=%b failover:%b reason:%s other:%s", currentNetworkInfo, currentIp, noConnectivity, isFailover, reason, otherNetworkInfo);
      String.format("ConnectionReceiver PREVIOUS %s ip:%s", activeNetwork, NetworkConnectionMonitor.this.currentIp);
      try {
        // Connected only when there is an active network and its state is CONNECTED.
        boolean connected = currentNetworkInfo != null && currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
        // Changed when connected and there was no previous network, or the type differs, or the
        // type is the same but the IP differs. For example, Wi-Fi to mobile notifies, while Wi-Fi
        // with the same IP does not. A null currentIp differs only from a non-null previous IP.
        boolean changed = connected && (activeNetwork == null || currentNetworkInfo != null && (activeNetwork.getType() != currentNetworkInfo.getType() || activeNetwork.getType() == currentNetworkInfo.getType() && (currentIp == null ? NetworkConnectionMonitor.this.currentIp != null : currentIp.equals(NetworkConnectionMonitor.this.currentIp) == false)));
        if (connected == true && changed == true) {
          NetworkConnectionMonitor.notifyConnectionChange(NetworkConnectionMonitor.this, true, context);
        }
        else if (connected == false) {
          // Every broadcast without a connection reports loss, including repeated ones.
          NetworkConnectionMonitor.notifyConnectionChange(NetworkConnectionMonitor.this, false, context);
        }
      } catch (Exception e) {
        Log.e(TAG, "ConnectionReceiver Error while handling connectivity state change", e);
      }

      // Stored after the try so the next broadcast compares against this state even if notifying
      // failed.
      NetworkConnectionMonitor.this.activeNetwork = currentNetworkInfo;
      NetworkConnectionMonitor.this.currentIp = currentIp;
    }
  }

  /**
   * Get IPv4 address from first non-localhost interface
   *
   * @return address or null
   */
  public String getLocalIp()
  {
    // Returns the first non-loopback address in dotted IPv4 form and skips IPv6 addresses.
    // Enumeration errors are logged and give null.
    String ipv4 = null;
    try {
      for(Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
        NetworkInterface networkInterface=en.nextElement();
        for(Enumeration<InetAddress> enumIpAddr=networkInterface.getInetAddresses();enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress=enumIpAddr.nextElement();
          if(!inetAddress.isLoopbackAddress()) {
            ipv4 = inetAddress.getHostAddress();

            if (ipv4.matches("\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b")) {
              return ipv4;
            }
          }
        }
      }
    }
    catch (Exception ex) {
      Log.e(TAG, ex.toString());
    }
    return null;
  }

  /**
   * Current activated network
   */
  public NetworkInfo activeNetwork;

  /**
   * IP address in use, for reference.
   */
  public String currentIp;

  /**
   * Set by the first start call.
   */
  public boolean started;

  /**
   * Whether activeNetwork is connected, as last computed.
   */
  public boolean networkState;

  public boolean computeNetworkState()
  {
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * Repeat calls do nothing once started is set. The baseline network and IP are recorded before
   * the receiver is registered, so the first broadcast is compared against them.
   */
  public synchronized void start()
  {
    if (!started) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
      activeNetwork = activeNetworkInfo;
      currentIp = getLocalIp();

      try {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
      } catch (Exception err) {
        Log.w(TAG, "SipRegistrationMonitor error register receiver: " + err);
      }
      // dispatch submits to notifier, so it must exist once monitoring starts.
      ensureNotifier();

      started = true;
    }
  }

  /**
   * Dispatches state change event.
   *
   * @param connected new network state
   */
  public final synchronized void dispatch(final boolean connected, final Context context)
  {
    try {
      // Listeners run on the notifier's worker thread rather than the broadcast thread. One
      // listener throwing does not stop the rest.
      notifier.post(new Runnable() {
        @Override public void run()
        {
          // CopyOnWriteArraySet iterates a snapshot, so listeners can be added or removed during
          // delivery.
          for (NetworkStateListener listener : listeners) {
            try {
              listener.onNetworkChanged(NetworkConnectionMonitor.this, connected, context);
            } catch (Exception e) {
              Log.e(TAG, "NetworkConnectionMonitor error in event handler", e);
            }
          }
        }
      });
    } catch (Throwable t) {
      // Any submit failure, including a notifier not yet created, is logged and the event is
      // dropped.
      Log.w(TAG, "NetworkConnectionMonitor error submiting notification: " + t);
    }
  }

  /**
   * Notification of network state changes.
   *
   * @param sender         NetworkMonitor
   * @param connectionUp What is current state. True for established network connection.
   * @param context context
   */
  public static void notifyConnectionChange(NetworkConnectionMonitor sender, boolean connectionUp, Context context) {

    // Uses the same monitor as start and dispatch, so the logs and submits of two notifications do
    // not interleave.
    synchronized (sender) {
      if (connectionUp) {
        Log.i(TAG, "NetworkConnectionMonitor network connection established!");
      }
      else {
        Log.w(TAG, "NetworkConnectionMonitor network connection lost!");
      }

      sender.dispatch(connectionUp, context);
    }
  }
}

package app.network;

import android.content.Context;

/**
 * Interface for network state event listeners.
 *
 */
public interface NetworkStateListener
{
  /**
   * Notification about the network change.
   *
   * @param sender    NetworkMonitor
   * @param connected true for established connection, otherwise lost
   * @param ctx      context
   */
  void onNetworkChanged(NetworkMonitor sender, boolean connected, Context ctx);
}

package app.network;

/**
 * Listens to network state changes.
 *
 */
public interface NetworkMonitor
{
}

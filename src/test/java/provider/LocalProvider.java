package provider;

import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import org.junit.rules.ExternalResource;
import unique.packagename.VippieApplication;

/**
 * Test rule: runs the provider stand-in on loopback and points the app at it the way the region
 * choice does (the stored web_server_url and the running config's base URL).
 */
public class LocalProvider extends ExternalResource {
  public ProviderServer server;

  @Override
  protected void before() throws Throwable {
    server = new ProviderServer(0).start();
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("web_server_url", server.baseUrl());
    settings.saveSettings();
    VippieApplication.getAppState().baseUrl = server.baseUrl();
  }

  @Override
  protected void after() {
    server.stop();
  }
}

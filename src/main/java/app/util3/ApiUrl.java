/*
 * Builds request URLs by appending a method path to the web server URL read from settings at
 * construction.
 */
package app.util3;

import app.account2.SettingsManagerImpl;

public class ApiUrl {
  public String baseUrl = "";

  public ApiUrl() {
    this.baseUrl = SettingsManagerImpl.getInstance().settingsStore.settings.get("web_server_url").value;
  }

  public String buildUrl(String method)  {

    if (method.startsWith("http") || method.startsWith("www")) {
      throw new IllegalArgumentException("method can't contain full wa address");
    }

    // Plain concatenation, with no separator added between the base and the method.
    StringBuilder path = new StringBuilder();
    path.append(baseUrl);
    path.append(method);
    return path.toString();
  }

}

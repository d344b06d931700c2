/*
 * Holds static app-wide configuration set at class load: device flags from Build, shared date
 * formats, the WebRTC ICE server list and some constant tables.
 */
package app.util3;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.webrtc.PeerConnection;

import unique.packagename.util.imageloader.AppImageLoader;

public class AppConfig
{

  public String[] values;

  public static boolean isSamsung = false;
  public static int sdkVersion = 0;

  static {
    // Build.VERSION.SDK is the API level as a string, parsed once here.
    sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    isSamsung = (Build.MANUFACTURER.toLowerCase().equals("samsung"));
  }

  public static boolean isNexusDevice() {
    // True for any samsung manufacturer, otherwise when the lowercased model contains nexus s.
    return ((isSamsung == true) || (Build.MODEL.toLowerCase().contains("nexus s") || Build.MODEL.toLowerCase().contains("nexus s 4g")));

  }


  public static final String[] SHORT_CODES = new String[]{"88881", "950msg", "750"};

  public static AppConfig instance;

  public static final SimpleDateFormat isoLocalFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss", Locale.US);
  /**
   * Same pattern as isoLocalFormat, but the static block below sets its time zone to UTC, so one
   * instant formats differently in each.
   */
  public static final SimpleDateFormat isoUtcFormat = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss", Locale.US);

  public static final SimpleDateFormat plainFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.US);


  static {
    isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Filled once below with a STUN entry and a TURN entry with credentials, both on one host and
   * port.
   */
  public static final List<PeerConnection.IceServer> iceServers = new ArrayList<>();

  static {
    String host = "media.example";
    int port = 3490;
    String portStr = Integer.toString(port);
    // With the values above this gives stun:media.example:3490, and the TURN URL differs only in
    // its scheme.
    String stunUrl = String.format("stun:%s:%s", host, portStr);
    String turnUrl = String.format("turn:%s:%s", host, portStr);
    PeerConnection.IceServer stunIceServer = new PeerConnection.IceServer(stunUrl);
    iceServers.add(stunIceServer);
    PeerConnection.IceServer turnIceServer = PeerConnection.IceServer.builder(turnUrl).setUsername("<TURN_USERNAME>").setPassword("<TURN_PASSWORD>").createIceServer();
    iceServers.add(turnIceServer);
  }

  static {
    String.format("[%s] Dialer - Sys Log", "ExampleDialer");
  }

  public static final int[] ids = new int[]{0, 1, 2, 3};

  public static final AppImageLoader.TypePhoto photoType = AppImageLoader.TypePhoto.CIRCLE;
}

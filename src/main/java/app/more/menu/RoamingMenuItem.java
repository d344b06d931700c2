/*
 * Menu entry that opens the phone dialer with a fixed service code already typed in, preferring a
 * known dialer app when one is present. isPackageInstalled collects the packages that handle
 * ACTION_DIAL and checks the given name against them, and launch uses it to decide which package
 * to pin the intent to. It reports Type.Radio rather than Normal.
 */
package app.more.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.List;

import unique.packagename.menu.IMenuFragment;

public class RoamingMenuItem implements IMenuFragment {
  /**
   * Only packages with an activity for a plain ACTION_DIAL intent are collected, so an installed
   * package without a dialer screen still yields false.
   */
  public static boolean isPackageInstalled(Context ctx, String packageName) {
    ArrayList<String> packages = new ArrayList<>();
    final Intent intent = new Intent();
    intent.setAction(Intent.ACTION_DIAL);
    final List<ResolveInfo> resolveInfos =
        ctx.getPackageManager().queryIntentActivities(intent, 0);
    for (final ResolveInfo resolveInfo : resolveInfos) {
      packages.add(resolveInfo.activityInfo.applicationInfo.packageName);
    }
    if (packages.contains(packageName)) {
      return true;
    }
    return false;
  }

  @Override
  public void launch(Activity a) {
    // Uri.encode turns each # into %23; left raw, a # would start a URI fragment and cut the
    // number short.
    String url = "tel:" + Uri.encode("*#62*11#");
    Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
    // Samsung devices try only the Samsung contacts package; other devices try com.android.dialer,
    // then the telecom dialer. If none matches, the package stays unset and the system picks the
    // handler.
    if (android.os.Build.MANUFACTURER.toLowerCase().equals("samsung")) {
      if (isPackageInstalled(a, "com.samsung.android.contacts")) {
        call.setPackage("com.samsung.android.contacts");
      }
    } else {
      if (isPackageInstalled(a, "com.android.dialer")) {
        call.setPackage("com.android.dialer");
      } else if (isPackageInstalled(a, "com.android.server.telecom.dialer")) {
        call.setPackage("com.android.server.telecom.dialer");
      }
    }
    // ACTION_DIAL only shows the number in the dialer and does not place the call, so no call
    // permission is needed.
    a.startActivity(call);
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_roaming_free);
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_forward;
  }

  @Override
  public Type getType() {
    return Type.Radio;
  }

  @Override
  public Fragment getFragment() {
    return null;
  }
}

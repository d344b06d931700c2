/*
 * Menu entry that opens SettingsActivity with a plain startActivity, taking its title and icon
 * from the more_settings resources. It reports the Normal type and returns null from getFragment,
 * so it supplies no fragment of its own.
 */
package app.more.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.menu.IMenuFragment;
import unique.packagename.settings.SettingsActivity;

public class SettingsMenuItem implements IMenuFragment {
  @Override
  public void launch(Activity a) {
    a.startActivity(new Intent(a, SettingsActivity.class));
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_settings);
  }

  @Override
  public int getIconRes() {
    return R.drawable.more_settings;
  }

  @Override
  public Type getType() {
    return Type.Normal;
  }
  @Override
  public Fragment getFragment() {
    return null;
  }
}

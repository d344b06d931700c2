/*
 * Menu entry that opens HelpActivity with a plain startActivity, taking its title and icon from
 * the more_help resources. It reports the Normal type and returns null from getFragment, so it
 * supplies no fragment.
 */
package app.more.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.dialer.HelpActivity;
import unique.packagename.menu.IMenuFragment;

public class HelpMenuItem implements IMenuFragment {
  @Override
  public void launch(Activity a) {
    a.startActivity(new Intent(a, HelpActivity.class));
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_help);
  }

  @Override
  public int getIconRes() {
    return R.drawable.more_help;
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

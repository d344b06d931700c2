/*
 * Menu entry that opens MyProfileActivity for a result under request code 15, so the launching
 * activity's onActivityResult receives that code when the profile screen finishes. It reports the
 * Normal type and supplies no fragment.
 */
package app.more.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.menu.IMenuFragment;

public class ProfileMenuItem implements IMenuFragment {
  @Override
  public void launch(Activity a) {
    a.startActivityForResult(new Intent(a, MyProfileActivity.class), 15);
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_my_profile);
  }

  @Override
  public int getIconRes() {
    return R.drawable.ic_profile_id;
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

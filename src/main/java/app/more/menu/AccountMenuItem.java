/*
 * Menu entry that opens AccountFragmentActivity when launched, with its title and icon taken from
 * resources. It reports the Normal type and supplies no fragment, since getFragment returns null.
 */
package app.more.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.recharge.AccountFragmentActivity;
import unique.packagename.menu.IMenuFragment;

public class AccountMenuItem implements IMenuFragment {
  @Override
  public void launch(Activity a) {
    a.startActivity(new Intent(a, AccountFragmentActivity.class));
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_account);
  }

  @Override
  public int getIconRes() {
    return R.drawable.more_account;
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

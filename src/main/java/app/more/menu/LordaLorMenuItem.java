package app.more.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.lordalor.LordaLorActivity;
import unique.packagename.menu.IMenuFragment;

/**
 * Menu entry that opens LordaLorActivity without expecting a result; it provides no fragment,
 * hence the null from getFragment.
 */
public class LordaLorMenuItem implements IMenuFragment {
  @Override
  public void launch(Activity a) {
    a.startActivity(new Intent(a, LordaLorActivity.class));
  }

  @Override
  public String getTitle(Resources r) {
    return r.getString(R.string.more_tell_friends);
  }

  @Override
  public int getIconRes() {
    return R.drawable.more_tell_friend;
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

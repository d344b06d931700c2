/*
 * Contract for a menu entry: an icon resource, a title resolved from resources, a fragment, a
 * Normal or Radio kind, and a launch hook that takes the hosting activity.
 */
package unique.packagename.menu;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

public interface IMenuFragment {

    enum Type {
        Normal,
        Radio,
    }
    
    int getIconRes();

    String getTitle(Resources resources);

    Fragment getFragment();
    
    Type getType();
    
    void launch(Activity addMenuActivity);
    

}

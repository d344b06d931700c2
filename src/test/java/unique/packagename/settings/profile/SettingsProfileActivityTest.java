package unique.packagename.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import o.a.q0.profiles.ProfileStore;
import o.a.q0.profiles.ProfilesFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** I2: settings profiles: add one, choose it, and the choice is the active profile after the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileActivityTest {

  private static ProfilesFragment profiles(SettingsProfileActivity activity) {
    shadowOf(Looper.getMainLooper()).idle();
    Fragment f = activity.getSupportFragmentManager().findFragmentById(com.cloudphone.xwebphone.R.id.content_frame);
    return (ProfilesFragment) f;
  }

  @Test
  public void addedProfileChosenBecomesActive() {
    ActivityController<SettingsProfileActivity> screen = Robolectric.buildActivity(SettingsProfileActivity.class).setup();
    ProfilesFragment fragment = profiles(screen.get());
    ListView list = fragment.getListView();
    assertEquals(1, list.getCount());
    assertEquals("default", list.getItemAtPosition(list.getCheckedItemPosition()));

    fragment.profileNameInput.setText("work");
    fragment.addButton.performClick();
    assertEquals(2, list.getCount());
    int work = fragment.profileAdapter.getPosition("work");
    list.performItemClick(null, work, 0);
    screen.pause().stop().destroy();

    Context app = screen.get().getApplicationContext();
    assertEquals("work", new ProfileStore().getActiveProfile(app));
    SharedPreferences stored = app.getSharedPreferences("profiles", Context.MODE_PRIVATE);
    assertEquals(false, stored.getBoolean("default", true));
  }

  /** The context menu's delete entry (item 0) as picked on a long-pressed row. */
  private static MenuItem deleteOnRow(int position) {
    return new RoboMenuItem(0) {
      @Override
      public ContextMenu.ContextMenuInfo getMenuInfo() {
        return new AdapterView.AdapterContextMenuInfo(null, position, 0);
      }
    };
  }

  @Test
  public void theChosenProfileCannotBeDeletedOthersCan() {
    SettingsProfileActivity activity = Robolectric.buildActivity(SettingsProfileActivity.class).setup().get();
    ProfilesFragment fragment = profiles(activity);
    fragment.profileNameInput.setText("home");
    fragment.addButton.performClick();

    fragment.onContextItemSelected(deleteOnRow(fragment.profileAdapter.getPosition("default")));
    assertEquals("Cannot remove currently selected profile", ShadowToast.getTextOfLatestToast());
    fragment.onContextItemSelected(deleteOnRow(fragment.profileAdapter.getPosition("home")));
    assertEquals(1, fragment.getListView().getCount());
    assertFalse(activity.getSharedPreferences("profiles", Context.MODE_PRIVATE).contains("home"));
  }

  @Test
  public void deletingARowAboveTheChosenProfileKeepsItChosen() {
    ActivityController<SettingsProfileActivity> screen = Robolectric.buildActivity(SettingsProfileActivity.class).setup();
    ProfilesFragment fragment = profiles(screen.get());
    fragment.profileNameInput.setText("work");
    fragment.addButton.performClick();
    ListView list = fragment.getListView();
    list.performItemClick(null, fragment.profileAdapter.getPosition("work"), 0);
    fragment.onContextItemSelected(deleteOnRow(fragment.profileAdapter.getPosition("default")));
    screen.pause().stop().destroy();
    assertEquals("work", new ProfileStore().getActiveProfile(screen.get().getApplicationContext()));
  }
}

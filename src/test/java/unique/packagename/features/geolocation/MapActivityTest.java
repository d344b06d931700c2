/*
 * Robolectric checks of the two map screens, which look only at the menu and state around the map.
 * The place-picking screen is opened with the "intent_markers" extra. A RoboMenu is filled by
 * calling onCreateOptionsMenu directly, so items can be looked up by id. Send is then pressed with
 * no marker placed. The chat-locations screen is opened with a contact number and chat type, and
 * its menu must not have the send item.
 */
package unique.packagename.features.geolocation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import com.cloudphone.xwebphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import unique.packagename.widget.PolicyOptionsChatFragment;

/**
 * G5: the map, picking a place for a chat or showing a chat's locations. Without Google Play
 * services the map itself never becomes ready here, so only the screen around it is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void pickingAPlaceOffersSendAndNearbyPlacesButSendsNothingBeforeAMarkerIsSet() {
    MapActivity map = Robolectric.buildActivity(MapActivity.class,
        new Intent(app, MapActivity.class).putExtra("intent_markers", true)).setup().get();
    Menu menu = new RoboMenu(app);
    map.onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(R.id.map_places));
    // In picking mode the edit fragment starts hidden and stays so until a marker exists.
    assertTrue(map.editFragment.isHidden());

    // Send with no marker must do nothing: the activity stays open instead of finishing with a
    // result.
    map.onOptionsItemSelected(menu.findItem(R.id.map_send));
    assertFalse(map.isFinishing());
  }

  @Test
  public void chatsLocationsOpenWithoutThePickingMenu() {
    MapActivityMultiMarkers map = Robolectric.buildActivity(MapActivityMultiMarkers.class,
        new Intent(app, MapActivityMultiMarkers.class).putExtra("contactnumber", "bob")
            .putExtra("chattype", PolicyOptionsChatFragment.ChatType.FREE_CHAT)).setup().get();
    Menu menu = new RoboMenu(app);
    map.onCreateOptionsMenu(menu);
    // The missing send item is what tells the locations view apart from the picking view, though
    // both come from the same menu call.
    assertNull(menu.findItem(R.id.map_send));
    assertFalse(map.isFinishing());
  }
}

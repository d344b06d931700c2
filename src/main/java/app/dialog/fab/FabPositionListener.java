package app.dialog.fab;

import android.view.ViewTreeObserver;

/**
 The FabPositionListener calculates the offset on the y axis for each item and moves it to this position.
 */
public class FabPositionListener implements ViewTreeObserver.OnPreDrawListener {

    public final FabMenu menu;

    public FabPositionListener(FabMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onPreDraw() {
        // Removed on the first call, so offsets are measured once, after layout has given real
        // positions.
        menu.fabContainer.getViewTreeObserver().removeOnPreDrawListener(this);

        for (FabMenu.FabItem item : menu.items) {
            // getHeight() / 2 is integer division, so a height of 101 gives 50. With a fab centre
            // of 500 and a label centre of 300, offsetY is 200, moving the item onto the fab.
            float fabCenterY = menu.fabLayout.getY() + menu.fabLayout.getHeight() / 2;
            float labelCenterY = item.labelView.getY() + item.labelView.getHeight() / 2;
            item.offsetY = fabCenterY - labelCenterY;
            item.view.setTranslationY(item.offsetY);
            item.secondaryView.setTranslationY(item.offsetY);
        }
        return true;
    }
}

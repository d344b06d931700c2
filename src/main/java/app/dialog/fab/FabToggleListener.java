/*
 * Toggles the FAB menu between expanded and collapsed on each click. It flips the shared expanded
 * flag on FabMenu, swaps the fab icon and tint, then runs one AnimatorSet over every item:
 * expanding slides each item view and secondary view from its stored offsetY to 0 while fading it
 * in, and collapsing does the reverse. Offsets come from item.offsetY, which FabPositionListener
 * fills in; until then it is 0 and items fade without moving.
 */
package app.dialog.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.res.ColorStateList;
import android.view.View;

import java.util.ArrayList;

public class FabToggleListener implements View.OnClickListener {

    public final FabMenu menu;

    public FabToggleListener(FabMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        v.startAnimation(menu.fadeAnimation);
        // The flag is flipped before it is read, so the branch below handles the new state: the
        // first click on a collapsed menu expands it.
        menu.expanded = !menu.expanded;
        if (menu.expanded) {
            menu.fab.setImageResource(menu.openIcon);
            menu.fab.setBackgroundTintList(ColorStateList.valueOf(menu.rootView.getResources().getColor(menu.openTintColor)));

            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            // All animations for all items go into one list so playTogether runs them at the same
            // time; with no items the set has nothing to play.
            for (FabMenu.FabItem item : menu.items) {
                animators.add(menu.translateIn(item.view, item.offsetY));
                animators.add(menu.translateIn(item.secondaryView, item.offsetY));
                animators.add(menu.fadeIn(item.view));
                animators.add(menu.fadeIn(item.secondaryView));
            }
            set.playTogether(animators);
            set.start();
            menu.animateIcon();
        } else {
            menu.fab.setImageResource(menu.closedIcon);
            menu.fab.setBackgroundTintList(ColorStateList.valueOf(menu.rootView.getResources().getColor(menu.closedTintColor)));

            AnimatorSet set = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<Animator>();
            for (FabMenu.FabItem item : menu.items) {
                animators.add(menu.translateOut(item.view, item.offsetY));
                animators.add(menu.translateOut(item.secondaryView, item.offsetY));
                animators.add(menu.fadeOut(item.view));
                animators.add(menu.fadeOut(item.secondaryView));
            }
            set.playTogether(animators);
            set.start();
            menu.animateIcon();
        }
    }

}

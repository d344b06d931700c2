package app.dialog.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.cloudphone.xwebphone.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * FAB-Frame
 */
public class FabMenu {

    /**
     * A FabItem represents an element of the FabMenu: the clickable item view, an optional secondary view
     * and a label view whose position defines the item's offset.
     */
    public class FabItem {
        /**
         * Distance from the laid-out position to the fab centre. It is zero until
         * FabPositionListener runs.
         */
        public float offsetY;
        public View view;
        public View secondaryView;
        public View labelView;
    }

    public List<FabItem> items = new ArrayList<>();
    /**
     * Starts closed, which matches addItem fading every item out.
     */
    public boolean expanded = false;

    //considering the animation of the fab.
    public AlphaAnimation fadeAnimation = new AlphaAnimation(1.f, 0.8f);

    /**
     * Color resource ids, resolved when the menu is toggled.
     */
    public int closedTintColor = R.color.vippie_violet;
    public int openTintColor = R.color.vippie_violet;

    /**
     * Icon to set when the menu is in closed state
     */
    public int closedIcon = R.drawable.ic_list_add;
    /**
     * Icon to set when the menu is in open state
     */
    public int openIcon = R.drawable.icon_x;

    /**
     * Gets the item view itself, so one listener can tell items apart by v.getId().
     */
    public View.OnClickListener clickListener;

    public View rootView;

    public LinearLayout fabLayout;
    public FloatingActionButton fab;
    public ViewGroup fabContainer;

    /**
     * Instantiates a new Fab menu.
     *
     * @param view The target view inflated from xml file
     * @param listener Listener notified when an item view is clicked
     */
    public FabMenu(View view, View.OnClickListener listener ) {
        this.clickListener = listener;
        rootView = view;

        fabLayout = rootView.findViewById(R.id.messages_new_fab_layout);
        fabContainer = rootView.findViewById(R.id.fab_container);
        if (fabContainer == null)
            throw new RuntimeException("Fabs must be placed inside Relativelayout fab_container");

    }

    /**
     * Adds an item to the menu and hides it.
     *
     * @param pictureViewId  The view id of the item
     * @param secondaryViewId  The id of an optional secondary view, ignored when not positive
     * @param labelViewId The id of the view whose position defines the item offset
     */
    public void addItem(int pictureViewId, int secondaryViewId, int labelViewId) {
        View itemView = rootView.findViewById(pictureViewId);
        FabItem item = new FabItem();
        item.view = itemView;
        item.labelView = rootView.findViewById(labelViewId);
        // An id of zero or less leaves secondaryView null.
        if (secondaryViewId > 0) {
            item.secondaryView = rootView.findViewById(secondaryViewId);
        }

        //Set the alpha of the view to zero
        AnimatorSet set = new AnimatorSet();
        // Items start hidden to match the closed state. fadeOut runs over the medium animation
        // time, so they vanish gradually, not at once.
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(fadeOut(item.view));
        animators.add(fadeOut(item.secondaryView));
        set.playTogether(animators);
        set.start();
        animateIcon();

        items.add(item);

        // clickListener is read at click time, so assigning a new listener later redirects clicks
        // from every item.
        item.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(v);
            }
        });

    }

    /**
     * Starts the icon only when its drawable is Animatable; other drawables are left as they are.
     */
    public final void animateIcon() {
        Drawable drawable = fab.getDrawable();
        if(drawable instanceof Animatable)
            ((Animatable) drawable).start();
    }

    /**
     * Goes from the laid-out position (0) to the offset at the fab. translateIn runs the same path
     * in reverse.
     */
    public final Animator translateOut(View view, float offsetY) {
        return ObjectAnimator.ofFloat(view, "translationY", 0, offsetY).setDuration(rootView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public final Animator translateIn(View view, float offsetY) {
        return ObjectAnimator.ofFloat(view, "translationY", offsetY, 0).setDuration(rootView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    /**
     * All four animators run over the platform's medium animation time.
     */
    public final Animator fadeOut(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(rootView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    public final Animator fadeIn(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(rootView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }
}

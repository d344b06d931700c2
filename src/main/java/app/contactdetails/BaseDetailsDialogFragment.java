/*
 * Base for small detail dialogs. It inflates a shared layout holding an avatar, a video section, a
 * name and a row of action buttons, and keeps the bound views in public fields for subclasses.
 * Once the view exists, each entry from the subclass's getActions becomes one clickable icon in
 * the actions row. Subclasses call this onCreateView before touching the fields, because they are
 * only set there.
 */
package app.contactdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.util.List;

import unique.packagename.util.imageloader.AppImageLoader;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDetailsDialogFragment extends DialogFragment {
    public LinearLayout actionsLayout;
    public TextView nameView;
    public ImageView avatarView;
    public ImageView videoView;
    public ImageView videoIndicator;
    public Animation videoAnimation;
    public RelativeLayout videoSection;
    /**
     * Set while a video avatar is fetched in the background; the play listeners then stream from
     * the server instead of opening the local file.
     */
    public boolean videoDownloading = false;
    public AppImageLoader imageLoader = AppImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // no-title style
        setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_dialog, container, false);

        avatarView = (ImageView) view.findViewById(R.id.details_dialog_avatar);
        videoView = (ImageView) view.findViewById(R.id.details_dialog_video);
        videoIndicator = (ImageView) view.findViewById(R.id.details_dialog_video_indicator);
        videoSection = (RelativeLayout) view.findViewById(R.id.details_dialog_video_section);
        nameView = (TextView) view.findViewById(R.id.details_dialog_name);
        actionsLayout = (LinearLayout) view.findViewById(R.id.details_dialog_actions);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so actionsLayout is already bound, and getActions can rely on
        // state the subclass set in onCreate and onCreateView.
        List<ActionItem> actions = getActions();
        ActionItem actionItem;
        // One params object is shared by every icon. With weight 1 each, three actions split the
        // row's spare space into equal thirds.
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        for (int i = 0; i < actions.size(); i++) {
            actionItem = actions.get(i);

            ImageView actionImageView = new ImageView(getActivity());
            actionImageView.setImageResource(actionItem.iconRes);
            actionImageView.setOnClickListener(actionItem.listener);
            actionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            actionImageView.setLayoutParams(actionParams);
            actionsLayout.addView(actionImageView);
        }
    }

    /**
     * Called once per view creation; the icons appear in list order. An empty list leaves the row
     * empty.
     */
    public abstract List<ActionItem> getActions();

    /**
     * Pairs a drawable resource id with its click handler. Being an inner class, it is created
     * from within a fragment instance.
     */
    public class ActionItem {
        public int iconRes;
        public View.OnClickListener listener;
    }
}

/*
 * Fills the thumbnail strip under the pager. Each slot below the attachment count shows that
 * attachment's image and jumps the pager to it when tapped. One extra trailing slot shows a pick
 * button that opens the image source dialog. The list never exceeds ten slots, so the pick slot
 * disappears once ten attachments exist. Each square is sized from thumbSize in dp when its holder
 * is created.
 */
package app.attachment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import unique.packagename.features.attachment.MultiAttachmentModel;
import unique.packagename.features.attachment.MultiAttachmentsActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.imageloader.AppImageLoader;

public class AttachmentThumbAdapter extends RecyclerView.Adapter {

    public ArrayList<MultiAttachmentModel> attachments;
    public final float thumbSize;
    public MultiAttachmentsActivity.ActivityHost host;

    public AttachmentThumbAdapter(ArrayList<MultiAttachmentModel> attachments, float thumbSize, MultiAttachmentsActivity.ActivityHost host) {
        this.attachments = attachments;
        this.host = host;
        this.thumbSize = thumbSize;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
        // Positions past the last attachment can only be the trailing pick slot.
        if (position < attachments.size()) {
            AppImageLoader imageLoader = AppImageLoader.getInstance();
            // Holders are recycled between thumbnail and pick slots, so the rounded frame
            // background set by the pick branch must be cleared here.
            thumbViewHolder.image.setBackgroundColor(ContextCompat.getColor(thumbViewHolder.image.getContext(), R.color.transparent));
            imageLoader.displayImage(attachments.get(position).fileUri.getPath(), thumbViewHolder.image);
            thumbViewHolder.image.setOnClickListener(new PageSelectClickListener(this, position));
        } else {
            thumbViewHolder.image.setImageResource(R.drawable.btn_pick_1);
            thumbViewHolder.image.setBackgroundResource(R.drawable.frame_rounded_black_white_bg);
            thumbViewHolder.image.setOnClickListener(new ImageSourceDialogClickListener(this));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the pick button, capped at 10. With 3 attachments this gives 4 slots,
        // the last being the picker. With 9 it gives 10. With 10 it still gives 10, so every slot
        // is a thumbnail and the picker is gone. With 12, only the first 10 thumbnails are listed.
        int incrementedSize = attachments.size() + 1;
        return incrementedSize >= 10 ? 10 : incrementedSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_attachment_item, parent, false);
        ThumbViewHolder ViewHolder = new ThumbViewHolder(itemView);
        // thumbSize is truncated to whole dp before conversion, and the same pixel size is used
        // for width and height.
        int pxSize = MyFirebaseMessagingService.MessagingUtils.dpToPx(parent.getContext(), (int) thumbSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pxSize, pxSize);
        ViewHolder.image.setLayoutParams(params);
        return ViewHolder;
    }


    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ThumbViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);

        }
    }

}

/*
 * Binds a list of MessageActionPickerItem into picker rows, each showing its type's name and icon
 * resources. onCreateViewHolder inflates a row and wraps it in a MessageActionViewHolder.
 * onBindViewHolder fills the row and attaches a PickerItemClickListener that holds this adapter,
 * so listener is read only when a row is clicked.
 */
package app.messages.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;

import java.util.List;

import unique.packagename.messages.picker.MessageActionPickerItem;

public class MessageActionAdapter extends RecyclerView.Adapter {

    /**
     * Kept as given, and its size drives getItemCount.
     */
    public List<MessageActionPickerItem> items;
    /**
     * Set by the hosting fragment after construction and read by click listeners at click time; it
     * may be null.
     */
    public PickerActionListener listener;

    public MessageActionAdapter(List<MessageActionPickerItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only this holder type.
        MessageActionViewHolder h = (MessageActionViewHolder) holder;
        MessageActionPickerItem item = items.get(position);

        h.nameView.setText(item.type.idName);
        h.iconView.setImageResource(item.type.idIcon);
        // A new listener is attached on every bind, so a recycled row acts on the item at its
        // current position.
        h.rowView.setOnClickListener(new PickerItemClickListener(this, item));

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.message_action_picker_adapter, parent, false);
        return new MessageActionViewHolder(contactView);
    }


    public class MessageActionViewHolder extends RecyclerView.ViewHolder {

        public View rowView;
        public TextView nameView;
        public ImageView iconView;

        public MessageActionViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}

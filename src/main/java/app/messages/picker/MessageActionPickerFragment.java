/*
 * Shows the picker items passed under "EXTRA_MENU_LIST" in a vertical three-column grid and
 * dismisses the extra fragment when the background is tapped. listener must be set before
 * onCreateView, because it is handed to the adapter there. The list is padded with EMPTY items so
 * the grid has no partial last row.
 */
package app.messages.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.events.ui.EventsOwnerHolder;

import unique.packagename.messages.picker.MessageActionPickerItem;
import unique.packagename.messages.picker.MessageActionPickerTypes;

public class MessageActionPickerFragment extends Fragment {

    /**
     * Expected to be an EventsOwnerHolder, since both the background tap and item clicks cast it
     * to reach the messages fragment.
     */
    public PickerActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.message_action_picker_fragment, container, false);


        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.list);
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(false);

        ArrayList<MessageActionPickerItem> data = this.getArguments().getParcelableArrayList("EXTRA_MENU_LIST");
        // Pads the list to a multiple of three: for example, 7 items give 7 % 3 = 1, so rem = 2
        // and the list grows to 9. A size already divisible by three gets no padding.
        if (data.size() % 3 > 0) {
            int rem = 3 - data.size() % 3;
            for (int i = 0; i < rem; i++) {
                data.add(new MessageActionPickerItem(MessageActionPickerTypes.EMPTY));
            }
        }
        MessageActionAdapter adapter = new MessageActionAdapter(data);
        // The value is passed to the adapter here, so setting listener afterwards does not reach
        // the adapter.
        adapter.listener = listener;
        rv.setAdapter(adapter);

        view.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a background tap does nothing.
                if (listener != null) {
                    ((EventsOwnerHolder) listener).fragment.dismissExtraFragment();
                }
            }
        });
        return view;
    }
}

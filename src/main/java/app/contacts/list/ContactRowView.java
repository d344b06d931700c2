/*
 * Contact-style row built in code: it inflates the contact list row layout into itself and exposes
 * its name TextView, which ContactListFragment uses for its dial footer.
 */
package app.contacts.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

public class ContactRowView extends LinearLayout {
    public TextView nameView;

    public ContactRowView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.contacts_list_row, this, true);

        this.nameView = (TextView) findViewById(R.id.contacts_row_name);
    }

    public String getText() {
        return nameView.getText().toString();
    }
}

/*
 * Shows owned numbers as list rows. The constructor copies the given numbers into the adapter's
 * own list. When editable is set, each row's edit icon is shown and wired to a
 * NumberClickListener, which passes the clicked number back to the listener.
 */
package app.did;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

import app.util3.DateTimeUtils;
import app.util.StringHelpers;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

public class DidNumberAdapter extends BaseAdapter {
    public Context context;
    public boolean editable = false;
    public NumberActionListener listener;
    public ArrayList<DidNumber> numbers = new ArrayList<>();

    public DidNumberAdapter(Context context, ArrayList<DidNumber> numbers, NumberActionListener listener) {
        this.context = context;
        this.listener = listener;
        // addAll copies the references, so later changes to the caller's list do not reach this
        // adapter.
        this.numbers.addAll(numbers);
    }

    @Override
    public int getCount() {
        return this.numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled row views are reused and only inflated when none is given. That is why every
        // text below is set or reset on each call.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.did_numbers_list_row, null);
        }
        ImageView editButton = (ImageView) view.findViewById(R.id.row_edit);
        TextView numberText = (TextView) view.findViewById(R.id.row_text);
        TextView dateText = (TextView) view.findViewById(R.id.row_date);
        TextView descriptionText = (TextView) view.findViewById(R.id.row_description);
        DidNumber number = this.numbers.get(position);
        String phoneNumber = number.phoneNumber;
        // A missing plus sign is added: "48123" becomes "+48123", "+48123" stays as it is, and an
        // empty number stays empty.
        if (!phoneNumber.isEmpty() && phoneNumber.charAt(0) != '+') {
            phoneNumber = StringHelpers.concatTwoStrings("+", phoneNumber);
        }
        numberText.setText(phoneNumber);
        String description = number.description;
        // Cleared first so a recycled row does not keep the old text when the description is
        // neither "a" nor "c".
        descriptionText.setText("");
        if ("a".equals(description)) {
            descriptionText.setText(R.string.did_next_payment);
        } else if ("c".equals(description)) {
            descriptionText.setText(R.string.did_expires);
        }
        if (this.editable) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }
        // When editing is off the old click handler is not removed, but the button is gone and
        // cannot be tapped.
        if (this.editable) {
            editButton.setOnClickListener(new NumberClickListener(this, number));
        }
        String dateString = number.timestamp;
        if (!MessagingUtils.isEmptyString(dateString)) {
            try {
                // The timestamp is read as year-month-day in UTC and then formatted for the
                // context. A value in another form throws, and the date is blanked.
                dateText.setText(DateTimeUtils.formatDate(this.context, DateTimeUtils.parseDate(dateString, "yyyy-MM-dd", TimeZone.getTimeZone("UTC"))));
            } catch (Exception e) {
                dateText.setText("");
                e.printStackTrace();
            }
        } else {
            dateText.setText("");
        }
        return view;
    }
}

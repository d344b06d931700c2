/*
 * Last step of the top-up flow, shown after a successful purchase. It displays the number and the
 * chosen item's end-user and product amounts from the activity, and it sends no request.
 */
package app.topup.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.transfer.MobileTopUpActivity;
import unique.packagename.http.IHttpAction;

public class TransferSummaryFragment extends TopUpBaseFragment
{
	public TextView destAmountText;
	public TextView srcAmountText;
	public TextView numberText;

	@Override
	public IHttpAction getHttpAction()
	{
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.transfer_summary, container, false);

		MobileTopUpActivity activity = (MobileTopUpActivity) getActivity();

		// Reads the same activity state as the summary step, so phoneNumber and selected must
		// still be set; a null selected fails at formatEndUserAmount.
		String contact = activity.phoneNumber;
		AmountItem item = activity.selected;

		this.numberText = ((TextView) view.findViewById(R.id.summary_number));
		this.numberText.setText(contact);
		this.srcAmountText = ((TextView) view.findViewById(R.id.summary_src_amount));
		this.srcAmountText.setText(item.formatEndUserAmount());
		this.destAmountText = ((TextView) view.findViewById(R.id.summary_dest_amount));
		this.destAmountText.setText(item.formatProductAmount());
		return view;
	}

	@Override
	public String getTitle(Context context)
	{
		return null;
	}
}

/*
 * Shows a screen that starts a QR scan and sends the scanned text to a server. onViewCreated binds
 * the scan and log-out views to this fragment as their click listener. A scan click builds a
 * QR-only, autofocus scanner whose result comes back through onActivityResult. There, a result
 * that BarcodeHelper marks as handled and carrying a barcode has its display value posted by a
 * QrSendTask on a new thread, which keeps the network call off the main thread.
 */
package app.lanvarex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.google.android.gms.samples.vision.barcodereader.BarcodeHelper;

import app.base.TrackedFragment;

public class LanvaRexFragment extends TrackedFragment implements View.OnClickListener {

    public View scanButton;
    public View logOutButton;
    public TextView connectText;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.web_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BarcodeHelper.BarcodeWrapper wrapper = BarcodeHelper.handleResult(requestCode, resultCode, data);
        if (wrapper.isHandled()) {
            if (wrapper.hasBarcode()) {
                // get payload
                String payload = wrapper.getBarcode().displayValue;
                // start task
                ResultHolder resultHolder = new ResultHolder();
                QrSendTask httpTask = new QrSendTask(resultHolder,payload);
                // A plain thread is used and nothing reports back to the fragment, so the task's
                // outcome is only logged.
                Thread thread = new Thread(httpTask);
                thread.start();
            }
        } else {
            // Results the helper does not claim go to the superclass, so other requests started
            // from this fragment still reach their handlers.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_scan_qr: {
                BarcodeHelper.Builder builder = new BarcodeHelper.Builder(this);
                // The info text places the same bold address shown in connectText between the
                // start and end message strings.
                builder.withAutoFocus(true).withQROnly(true).withInfo(getString(R.string.web_qr_msg_start) +
                        " <b>https://connect.example/VUP </b> " + getString(R.string.web_qr_msg_end));
                builder.build().startBarCodeForResult();
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_via_qr_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scanButton = view.findViewById(R.id.web_scan_qr);
        logOutButton = view.findViewById(R.id.web_log_out);
        connectText = (TextView) view.findViewById(R.id.web_connect_text);
        // Html.fromHtml turns the bold tags into styled text for the label.
        connectText.setText(Html.fromHtml(getString(R.string.web_connect) +
                " <b>https://connect.example/VUP </b>"));
        scanButton.setOnClickListener(this);
        logOutButton.setOnClickListener(this);
    }
}

package core.sip;

import android.content.Context;

import app.device.CommonUtils;

/**
 * Device identities sent with SIP registration: the +sip.instance urn and the device id.
 */
public class OsSipSettings {

    public static String getSipInstanceId() {
        return String.format("<urn:uuid:%s>", CommonUtils.getFormattedDeviceId());
    }

    public static String getRegistrationDeviceId(Context context) {
        return CommonUtils.getDeviceId(context);
    }
}

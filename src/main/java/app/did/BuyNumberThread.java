package app.did;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.logging.AppLogger;

/**
 * Buys the number of one offer in one area. The provider's answer decides: a status code (442 when
 * the balance is too low) or the bought number, both handled by DidOfferProvider.handleBuyResponse.
 */
public class BuyNumberThread extends Thread {
    public final DidOfferProvider provider;
    public final DidOffer offer;
    public final AreaOffer area;

    public BuyNumberThread(DidOfferProvider provider, DidOffer offer, AreaOffer area) {
        this.provider = provider;
        this.offer = offer;
        this.area = area;
    }

    @Override
    public void run() {
        this.provider.callback.showLoading();
        ArrayList<NameValuePair> pairs = new ArrayList<>(2);
        try {
            // pm carries the offer and area ids, e.g. {"id":7,"areaId":20}.
            JSONObject order = new JSONObject().put("id", this.offer.offerId).put("areaId", this.area.areaId);
            pairs.add(new BasicNameValuePair("dm", "buyDid"));
            pairs.add(new BasicNameValuePair("pm", order.toString()));
            DidOfferProvider.handleBuyResponse(this.provider, this.provider.postRequest(pairs));
        } catch (Exception e) {
            AppLogger.log.error("DidOfferProvider: error buying number ", e);
            this.provider.callback.onCommunicationError();
        }
        this.provider.callback.hideLoading();
    }
}

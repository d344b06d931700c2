package app.did;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Receives what DidOfferProvider and its threads load. Every method is called on the loading
 * thread, not the UI thread.
 */
public interface DidView {
    void showLoading();

    void hideLoading();

    void showNumbers(ArrayList<DidNumber> numbers);

    void showAreas(ArrayList<AreaOffer> areas);

    void showOffers(TreeMap<String, DidOffer[]> offers);

    void onUnknownError();

    void onCommunicationError();

    /** A buy the provider refused with 442. */
    void onInsufficientFunds();

    void onNumberBought(DidNumber number);

    void onNumberRemoved(String number);
}

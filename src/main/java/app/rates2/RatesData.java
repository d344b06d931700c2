/*
 * Both lists start empty, so a failed fetch still yields lists to show.
 */
package app.rates2;

import java.util.ArrayList;

public class RatesData {

    public ArrayList<RateEntry> regularRates = new ArrayList<>();
    public ArrayList<RateEntry> specialRates = new ArrayList<>();

    public RatesData() {
    }
}

/*
 * One list row: a country label and rate text already formatted for display.
 */
package app.rates2;

public class RateEntry {
    public String country;
    public String rate;

    public RateEntry(String country, String rate) {
        this.country = country;
        this.rate = rate;
    }
}

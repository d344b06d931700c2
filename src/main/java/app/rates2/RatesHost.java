/*
 * An interface with no members; RatesFetchThread casts RatesController.listener to
 * RatesActivityHost to use it.
 */
package app.rates2;

public interface RatesHost {
}

/*
 * Wraps a DialerFragment2 so it can be passed to NumberSearchDialog as its search host.
 */
package app.dialer.callmode;

public class DialerFragmentListener implements NumberSearchDialog.SearchHost {
    
    public final DialerFragment2 fragment;
    
    public DialerFragmentListener(DialerFragment2 fragment) {
        this.fragment = fragment;
    }
    
}

package app.did;

/**
 * Told when the edit icon of a row in DidNumberAdapter is tapped.
 */
public interface NumberActionListener {
    void onNumberClicked(DidNumber number);
}

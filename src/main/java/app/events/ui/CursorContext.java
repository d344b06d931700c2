package app.events.ui;

/**
 * Holds two nullable positions; label is not set by the constructor and starts null.
 */
public class CursorContext {
    public String label;
    public Integer first;
    public Integer second;

    public CursorContext(Integer first, Integer second) {
        this.first = first;
        this.second = second;
    }
}

package app.events.ui;

/**
 * Search text and its highlight: a text appearance style and a background colour, each nullable.
 * query is not set by the constructor and starts null.
 */
public class CursorContext {
    public String query;
    public Integer textAppearanceRes;
    public Integer highlightColorRes;

    public CursorContext(Integer textAppearanceRes, Integer highlightColorRes) {
        this.textAppearanceRes = textAppearanceRes;
        this.highlightColorRes = highlightColorRes;
    }
}

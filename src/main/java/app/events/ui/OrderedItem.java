package app.events.ui;

public class OrderedItem
        implements Comparable {
    public int position;
    public int type;

    public OrderedItem(int resOrder, int value, boolean useOwnOrdering) {
        position = -1;
        position = resOrder;
        this.type = value;
    }

    @Override
    public int compareTo(Object another) {
        // Sorts by ascending position; never returns 0, so ties compare as greater.
        return ((OrderedItem) another).position <= position ? 1 : -1;
    }
}

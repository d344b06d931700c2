package app.events.ui;

public class OrderedItem
        implements Comparable {
    public int order;
    public int value;

    public OrderedItem(int resOrder, int value, boolean useOwnOrdering) {
        order = -1;
        order = resOrder;
        this.value = value;
    }

    @Override
    public int compareTo(Object another) {
        // Sorts by ascending order; never returns 0, so ties compare as greater.
        return ((OrderedItem) another).order <= order ? 1 : -1;
    }
}

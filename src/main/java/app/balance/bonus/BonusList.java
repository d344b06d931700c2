/*
 * Holds bonus items in a copy-on-write list, so readers can iterate while it is rebuilt.
 */
package app.balance.bonus;

import java.util.concurrent.CopyOnWriteArrayList;

public class BonusList
{
    public CopyOnWriteArrayList<BonusItem> items = new CopyOnWriteArrayList<>();
}

/*
 * Keeps the last loaded balance and the bonus list, and starts BalanceFetcher threads to refresh
 * them. It passes parsed results to the registered callbacks. The fetcher thread calls
 * parseBonuses and then parseBalance, so callbacks run on that thread. Writes and reads of balance
 * synchronize on lock, and rebuilds of the bonus list synchronize on its items list.
 */
package app.balance;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import app.balance.bonus.BonusItem;
import app.balance.bonus.BonusList;

import app.logging.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.features.balance.IBalanceHandler;

public class BalanceManager implements IBalanceHandler
{
    /**
     * Used only as the monitor guarding the balance field.
     */
    public final Integer lock = 0;
    public Balance balance = null;
    public BonusList bonuses = new BonusList();
    /**
     * A set, so adding the same callback twice registers it once; copy-on-write lets callbacks be
     * added while a notification loop runs.
     */
    public CopyOnWriteArraySet<IBalanceHandler.BalanceCallback> listeners = new CopyOnWriteArraySet<>();

    public void onAction(Context context, OnAction onAction, String... params)
    {
        // only REFRESH starts a fetch
        if (onAction.equals(OnAction.REFRESH))
        {
            new BalanceFetcher(this).start();
        }
    }

    @Override
    public Balance getBalance()
    {
        // Returns at once, so the first call gets null and the value arrives later through
        // onBalanceLoaded; each call made while still null starts another fetch.
        if (balance == null) // not loaded from server yet
            new BalanceFetcher(this).start();
        synchronized (lock)
        {
            return balance;
        }
    }

    public final void parseBalance(JSONObject res)
    {
        try
        {
            String bt = res.getString("bt");
            // An absent "bv" becomes 0; a missing "bt" or "bc" throws and no listener is notified.
            double bv = res.optDouble("bv", 0.);
            String bc = res.getString("bc");
            // Creating the Balance also saves its currency values to settings, before any listener
            // sees it.
            final Balance b = new Balance(bt, bv, bc);
            synchronized (lock)
            {
                balance = b;
            }
            for (IBalanceHandler.BalanceCallback o : listeners)
            {
                o.onBalanceLoaded(b);
            }
        }
        catch (JSONException e)
        {
            AppLogger.log.error("VippieBalance error parsing balance response", e);
        }
    }

    public final void parseBonuses(JSONObject res)
    {
        BonusList b = bonuses;
        // When "bn" is absent, the previous list is kept but listeners are still notified with it.
        JSONArray jsonArray = res.optJSONArray("bn");
        if (jsonArray != null)
        {
            synchronized (b.items)
            {
                b.items.clear();
                // A malformed item is logged and skipped, so the rest of the array still loads.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    try
                    {
                        BonusItem bonusItem = new BonusItem(jsonArray.getJSONObject(i));
                        b.items.add(bonusItem);
                    }
                    catch (JSONException e)
                    {
                        AppLogger.log.error("BonusList error parsing item", e);
                    }
                }
            }
        }
        CopyOnWriteArrayList<BonusItem> items = bonuses.items;
        for (IBalanceHandler.BalanceCallback o : listeners)
        {
            o.onListLoaded(items);
        }
    }

    @Override
    public void addListener(IBalanceHandler.BalanceCallback listener)
    {
        if(listener != null)
            listeners.add(listener);
    }
}

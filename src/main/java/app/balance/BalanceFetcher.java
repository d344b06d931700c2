/*
 * Thread that fetches the balance by posting the login and password to the balance endpoint. It
 * hands the JSON reply to the BalanceManager, which stores it and calls its listeners, all on this
 * thread. Each fetch needs a new instance.
 */
package app.balance;

import java.util.ArrayList;

import app.account2.SettingsManagerImpl;
import app.http.FastPostHttp;

import app.logging.AppLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;

public class BalanceFetcher extends Thread
{
    public final BalanceManager balanceManager;

    public BalanceFetcher(BalanceManager balanceManager)
    {
        super();
        this.balanceManager = balanceManager;
    }

    @Override
    public void run()
    {
        FastPostHttp task = new FastPostHttp();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        ArrayList<NameValuePair> list = new ArrayList<>(2);
        list.add(new BasicNameValuePair("l", settings.getUserName()));
        list.add(new BasicNameValuePair("p", settings.getPassword()));
        // If this body is not valid JSON, the JSONException below is logged and no listener
        // callbacks run.
        String response = task.execute(list, null, VippieApplication.getAppState().buildUrl("/balance.ashx"), null).body;
        try
        {
            AppLogger.log.debug("VippieBalance: " + response);
            JSONObject res = new JSONObject(response);
            // Bonuses are parsed first, so listeners get onListLoaded before onBalanceLoaded.
            balanceManager.parseBonuses(res);
            balanceManager.parseBalance(res);
        }
        catch (JSONException e)
        {
            AppLogger.log.error("VippieBalance error parsing webapi balance response", e);
        }
    }

}

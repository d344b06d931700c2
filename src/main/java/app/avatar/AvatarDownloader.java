/*
 * Checks once whether the current user's own avatar should be downloaded, and runs only while the
 * current profile's avatar timestamp is 0. It posts the login, the password, action "check" and
 * the user name to the avatar endpoint, then reads "ts" and "fe" from the JSON reply. If both
 * allow it, it asks the manager to download the MY_PROFILE avatar while holding the manager's
 * monitor. Only a download result of 2 stores "ts" as the profile's avatar timestamp and notifies
 * the manager's listeners.
 */
package app.avatar;

import java.util.ArrayList;

import app.account2.SettingsManagerImpl;
import app.profile.SharedProfileEditor;
import app.profile.ProfileManager;
import app.profile.UserProfile;
import app.http.FastPostHttp;

import app.logging.AppLogger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

public class AvatarDownloader implements Runnable
{
    public final AvatarManager manager;
    
    public AvatarDownloader(AvatarManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run() 
    {
        SettingsManagerImpl sett = SettingsManagerImpl.getInstance();
        UserProfile pr = ProfileManager.getCurrentProfile();
        // A nonzero timestamp means the avatar is already recorded, so run does nothing at all.
        if(pr.getAvatarTimestamp() == 0)
        {
            String namee = sett.getUserName();
            // Both values default to empty, so a reply without "ts" leaves alc empty and the
            // download is skipped at the check below.
            String alc = "";
            String og = "";
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>(4);
            SettingsManagerImpl sett_ = SettingsManagerImpl.getInstance();
            list.add(new BasicNameValuePair("l", sett_.getUserName()));
            list.add(new BasicNameValuePair("p", sett_.getPassword()));
            list.add(new BasicNameValuePair("a", "check"));
            list.add(new BasicNameValuePair("av", namee));
            FastPostHttp task = new FastPostHttp();
            String response = null;
            try {
                // The request runs synchronously on the calling thread, so this Runnable belongs
                // on a background thread.
                String body = task.execute(list, null, VippieApplication.getAppState().buildUrl("/avatar.ashx"), null).body;
                JSONObject object = new JSONObject(body);
                AppLogger.log.debug("Avatar by login check response: " + object.toString(4));
                // only a response that parses as JSON is kept
                response = body;
            }
            catch(Exception e)
            {
                // A network failure or an unparseable body lands here and leaves response null, so
                // nothing further happens.
                e.printStackTrace();
            }
            AppLogger.log.debug("AvatarManager avatar downloader: downloading, response: " + response);
            if (response != null) 
            {
                try 
                {
                    JSONObject object = new JSONObject(response);
                    alc = object.getString("ts");
                    og = object.getString("fe");
                }
                catch(JSONException ex) 
                {
                    AppLogger.log.warn("My Profile avatar downlaoder: error parsing json ", ex);
                }
                // Downloads only when a timestamp came back and "fe" is not the string "0".
                if((!alc.equals("")) && (!og.equals("0"))) 
                {
                    int result;
                    // Locking on the manager serializes this download with any other code that
                    // synchronizes on the same manager.
                    synchronized(manager)
                    {
                        result =  manager.downloadAvatar(namee, 0, 0, AvatarManager.AvatarType.MY_PROFILE);
                    }
                    // Any other result leaves the timestamp at 0, so the next run checks again.
                    if(result == 2) 
                    {
                        AppLogger.log.debug("AvatarManager: myOwn alc: " + alc);
                        SharedProfileEditor edit = (SharedProfileEditor) pr.edit();
                        edit.setAvatarTimestamp(alc);
                        // The timestamp is committed before listeners are notified, so they read
                        // the updated profile.
                        edit.editor.commit();
                        manager.notifyListeners();
                    }
                }
            }
        }
    }
}

/*
 * Callback for an avatar becoming ready, given a string, or for an error.
 */
package app.avatar;

public interface AvatarListener
{
    public void onAvatarReady(String s);
    
    public void onAvatarError();
}

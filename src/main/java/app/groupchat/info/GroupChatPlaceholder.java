/*
 * Empty class whose constructor accepts a code string and ignores it.
 */
package app.groupchat.info;

public class GroupChatPlaceholder {

  public GroupChatPlaceholder(String code) {}

}

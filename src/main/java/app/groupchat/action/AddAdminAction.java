/*
 * Sends the inherited thread id and member list payload under the action name addAdmin.
 */
package app.groupchat.action;

import java.util.List;

public class AddAdminAction extends DelMemberAction {

	public AddAdminAction(String groupThreadId, List<String> memberId) {
		super(groupThreadId, memberId);
	}

	@Override
	public String getActionName() {
		return "addAdmin";
	}

}

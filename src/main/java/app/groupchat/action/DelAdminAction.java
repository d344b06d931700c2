/*
 * Sends the inherited thread id and member list payload under the action name delAdmin.
 */
package app.groupchat.action;

import java.util.List;

public class DelAdminAction extends DelMemberAction {

	public DelAdminAction(String groupThreadId, List<String> memberId) {
		super(groupThreadId, memberId);
	}

	@Override
	public String getActionName() {
		return "delAdmin";
	}

}

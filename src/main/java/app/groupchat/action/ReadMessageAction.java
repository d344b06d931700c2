/*
 * Reuses ConfMessageAction's payload and response handling under the action name readMessage.
 */
package app.groupchat.action;

public class ReadMessageAction extends ConfMessageAction {

	public ReadMessageAction(String threadId, String memberId) {
		super(threadId, memberId);
	}

	@Override
	public String getActionName() {
		return "readMessage";
	}

}

/*
 * Conversation header that adds a typing display and a presence subtitle to ActionBarView. The
 * subtitle is shown only while the typing count is not on screen.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ConversationActionBarView extends ActionBarView {

	public ConversationActionBarView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initViews();
	}
	
	public void showTypingIndicator(){
		typingCount.setVisibility(VISIBLE);
		subtitle.setVisibility(GONE);
		// The indicator is started only when its handler holds no message with what equal to 1.
		if(!typingIndicator.handler.hasMessages(1)){
			typingIndicator.loadFrame();
			typingIndicator.advanceStage();
		}
	}
	
	public void setPresenceText(String presenceText){
		subtitle.setText(presenceText);
		boolean shown = false;
		// Text that is null or empty, or a typing count that is on screen, keeps the subtitle
		// hidden.
		if(presenceText != null && presenceText.length() > 0 && !typingCount.isShown()){
			shown = true;
		}
		subtitle.setVisibility(shown ? VISIBLE : GONE);
	}

}

/*
 * Shows attachment type 6's emoji followed by a space and the data5 value.
 */
package app.messages.replay.entry;

import app.util3.AttachmentType;

public class IconTextEntry extends BaseReplayEntry {

	@Override
	public void bindBody(ViewHolder holder) {
		String value = holder.data.getDataValue("data5");
		
		String text = null;
		// When TYPES has no key 6, text stays null and the body is cleared.
		if ( AttachmentType.TYPES.containsKey(6) ) {
			AttachmentType type = AttachmentType.TYPES.get(6);
			// Character.toChars also handles code points outside the 16-bit range, which need two
			// chars.
			text = new StringBuilder().append( new String(Character.toChars(type.emojiCodePoint)) ).append(" ").append(value).toString();
		}
		holder.body.setText(text);
	}

}

/*
 * Recognizes attachment markers in chat message bodies and copies their fields into an EventData.
 * A body matches when the whole text starts with "~[", contains type:'1' and has a closing
 * bracket. Parsing sets subType 3 and stores the RID in data1 and the caption in data5. From
 * optional trailing JSON metadata it stores the duration in data4 and the reply id as the label.
 * The body is returned unchanged.
 */
package app.events.parser;

import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.sip.SipUri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import events.json.EventFileMeta;
import unique.packagename.events.data.EventData;
import unique.packagename.events.json.MetadataReplay;

public class AttachmentEventParser extends BaseParser implements BodyParser {
	/**
	 * Used with matches(), so the whole body must fit. DOTALL lets the marker and the trailing
	 * text span lines.
	 */
	public static final Pattern checkPattern = Pattern.compile("~\\[.*type:\\'1\\'.*\\].*",
			Pattern.DOTALL);
	
	/**
	 * Groups: 1 RID, 2 ext, 3 or, 4 caption, 5 a trailing brace-enclosed JSON block. Groups 3 to 5
	 * are optional.
	 */
	public static final Pattern parsePattern = Pattern.compile("~\\[ATT\\sRID:\\'(.*)\\'" +
			"\\stype:\\'1\\'" +
			"\\sext:'([\\w\\.]*)\\'" +
			"(?:\\sor:'([\\w\\.]*)')?" +
			"(?: caption:\\'(.*)\\')?\\]" +
			"(?:(\\{.*\\}))?", 
			Pattern.DOTALL);
	
	@Override
	public boolean matches(JSONObject parsedLine, boolean omitStored) {
		return matchesBody(parsedLine.optString("mb"), omitStored);
	}

	@Override
	public boolean matchesBody(String messageBody, boolean omitStored) {
		Matcher matcher = checkPattern.matcher(messageBody);
		return matcher.matches();
	}

	@Override
	public String parseBody(EventData event, String messageBody, SipUri contactChatUri, boolean omitStored) {
		event.subType = 3;
		Matcher matcher = parsePattern.matcher(messageBody);
		
		// If the full marker is not found, the event keeps only subType 3 and gets no data fields.
		if(matcher.find()){
			try{
				int pos = 1;
				String rid = matcher.group(pos++);
				event.data.put("data1", rid);
				
				pos++; // skip ext 
				pos++; // skip original name 
				
				// An absent caption group gives null, so "~[ATT RID:'abc' type:'1' ext:'mp3']"
				// stores "abc" in data1 and null in data5.
				String caption = matcher.group(pos++);
				event.data.put("data5", caption);
				
				String metaRaw = matcher.group(pos++);
				if(!TextUtils.isEmpty(metaRaw)){
					EventFileMeta meta = parseMetadata(metaRaw);
					if(meta != null){
						Integer duration = meta.duration; 
						if(duration != null){
							// The duration is stored as its decimal string, for example 42 becomes
							// "42".
							event.data.put("data4", Integer.toString(duration));
						}
						
						MetadataReplay replyTo = meta.replyTo;
						if(replyTo != null && !TextUtils.isEmpty(replyTo.replayId)){
							event.label = replyTo.replayId;
						}
					}
				}
			}catch (NumberFormatException e) {
				Log.e("VideoAttachmentDataPar", "AttachmentManager error parsing attachments",  e);
			}
		}
		
		return messageBody;
	}
	


}

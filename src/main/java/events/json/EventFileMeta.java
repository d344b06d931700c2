/*
 * Gson mapping of an event's file metadata; each @Expose field maps to the JSON key named on it,
 * e.g. du to duration and REPLY_TO to replyTo.
 */
package events.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import unique.packagename.events.json.MetadataReplay;

public class EventFileMeta
{

	@SerializedName("filename")
	@Expose
	public String fileName;

	@SerializedName("contentType")
	@Expose
	public String contentType ;

	@SerializedName("size")
	@Expose
	public Long size;

	@SerializedName("du")
	@Expose
	public Integer duration;

	@SerializedName("REPLY_TO")
	@Expose
	public MetadataReplay replyTo;

	public EventFileMeta ( )
	{
	}
}

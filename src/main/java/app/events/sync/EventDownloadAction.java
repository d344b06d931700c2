/*
 * Requests the event list from the server and turns the JSON array reply into an EventBatch. The
 * constructor fixes the command to getList with no parameters. Callers set ifModifiedSince and the
 * record range before the request, and getHeaders adds them to the shared Basic auth headers.
 * getRequestBody adds a thumbnail flag when asked. getActionResponse runs each JSON record through
 * text, contact and media parsers in turn, and records a per-record value in preferences as it
 * goes.
 */
package app.events.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events.factory.EventFactories;
import app.events.parser.BodyParser;
import app.events.parser.EventParser;

import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class EventDownloadAction extends EventsHttpAction
{
	public final Context	context;

	/**
	 * Sent as If-Modified-Since only when non-empty.
	 */
	public String			ifModifiedSince;

	/**
	 * Written into the Range header as records=start-end, e.g. 0 and 49 give records=0-49;
	 * thumbnail requests send no Range.
	 */
	public int				rangeStart;

	public int				rangeEnd;

	public boolean			isThumbnail			= false;

	public EventDownloadAction ( Context ctx , boolean isThumbnail )
	{
		super ( "getList" , null );
		context = ctx;
		this.isThumbnail = isThumbnail;
	}

	@Override
	public StringEntity getRequestBody ( )
	{
		UrlEncodedFormEntity entity = null;
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair> ( 2 );
			params.add ( new BasicNameValuePair ( "cm" , command ) );
			// parameters is always null here because the constructor passes null, so for
			// thumbnails the th flag is the only pm field.
			if ( parameters != null )
			{
				params.add ( new BasicNameValuePair ( "pm" , parameters.toString ( ) ) );
			}
			if ( isThumbnail )
			{
				JSONObject json = new JSONObject ( );
				json.put ( "th" , true );
				params.add ( new BasicNameValuePair ( "pm" , json.toString ( ) ) );
			}
			entity = new UrlEncodedFormEntity ( params , "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{

		}
		catch ( JSONException e )
		{
			e.printStackTrace ( );
		}
		// Null when building the form entity throws.
		return entity;
	}

	@Override
	public HttpActionResponse getActionResponse ( String response , Map<String, String> headers )
	{
		final Status ok = Status.OK;
		try
		{
			// An empty list "[]" has length 2, so only longer replies are parsed. Exactly "[]"
			// gives OK with no batch, and any other short reply or a JSON error gives FAIL.
			if ( response.length ( ) > 2 )
			{
				JSONArray jsonArray = new JSONArray ( response );
				JSONObject jsonObject;
				final int n = jsonArray.length ( );
				EventBatch batch = new EventBatch ( );
				SharedPreferences qwe = context.getSharedPreferences ( "qwe" , Context.MODE_PRIVATE );
				for ( int i = 0 ; i < n ; i++ )
				{
					jsonObject = jsonArray.getJSONObject ( i );
					// Stores the record's sdt string under its rs string in the private qwe
					// preferences, with one apply per record. getString throws JSONException if
					// either key is absent, which fails the whole reply.
					qwe.edit ( ).putString ( jsonObject.getString ( "rs" ) , jsonObject.getString ( "sdt" ) ).apply ( );
					EventData data = null;
					for ( EventParser parser : EventFactories.textParsers )
					{
						if ( parser.matches ( jsonObject , isThumbnail ) )
						{
							data = parser.parse ( jsonObject , isThumbnail );
							break;
						}
					}
					// A text-parsed event without a subtype is dropped; one with a negative type
					// goes into the batch as is and skips the contact step.
					if ( data != null )
					{
						if ( !data.hasSubType ( ) )
						{
							continue;
						}
						if ( data.hasNegativeType ( ) )
						{
							batch.add ( data );
							continue;
						}
					}

					if ( data == null )
					{
						for ( EventParser parser : EventFactories.mediaParsers )
						{
							if ( parser.matches ( jsonObject , isThumbnail ) )
							{
								data = parser.parse ( jsonObject , isThumbnail );
								break;
							}
						}
					}
					else
					{
						// For text events, the first contact factory whose sender matches replaces
						// the event with a factory copy and re-parses the body, passing the old
						// text as confId.
						for ( IEventFactory factory : EventFactories.contactFactoryList )
						{
							BodyParser sender = factory.getSender ( );
							if ( sender.matches ( jsonObject , isThumbnail ) )
							{
								String confId = data.getText ( );
								data = factory.copyEvent ( data );
								sender.parseBody ( data , confId , null , isThumbnail );
								break;
							}
						}
					}

					// Records that no parser recognised are logged and skipped rather than failing
					// the batch.
					if ( data == null )
					{
						Log.e ( "EventsDownloadHttpA" , "cannot parse json:" + jsonObject );
						continue;
					}
					if ( data.hasSubType ( ) )
					{
						batch.add ( data );
					}
				}
				String contentRange = "";
				String syncDt = headers.get ( "Content-Range" );

				if ( syncDt != null )
				{
					// E.g. a Content-Range of records 0-49/120 splits into two parts and yields
					// 120; a value without exactly one slash leaves the empty string.
					String[] range = syncDt.split ( "/" );
					if ( range.length == 2 )
					{
						contentRange = range[ 1 ];
					}
				}

				return new HttpActionResponse ( ok , headers , new String[]
				{ contentRange } , batch );
			}
			else if ( "[]".equals ( response ) )
			{
				return new HttpActionResponse ( ok , headers , null , null );
			}
		}
		catch ( JSONException e )
		{

		}
		return new HttpActionResponse ( Status.FAIL , "Failed to fetch data" , new IllegalArgumentException ( ) );
	}

	@Override
	public Map<String, String> getHeaders ( Context context )
	{
		Map<String, String> headers = super.getHeaders ( context );
		if ( !TextUtils.isEmpty ( ifModifiedSince ) )
		{
			headers.put ( "If-Modified-Since" , ifModifiedSince );
		}
		if ( !isThumbnail )
		{
			headers.put ( "Range" , "records=" + rangeStart + "-" + rangeEnd );
		}
		return headers;
	}
}

/*
 * Base class for event requests. Each request is a POST to the app's /ch.ashx endpoint with a form
 * body that carries the command in cm and optional JSON in pm. It is authenticated with Basic auth
 * built from the stored user name and password. Subclasses such as the download action override
 * the body, the response parsing and the headers, building on the map returned here.
 */
package app.events.sync;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account2.SettingsManagerImpl;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;
import unique.packagename.http.IHttpAction;

public class EventsHttpAction implements IHttpAction
{
	public final String		command;

	public final JSONObject	parameters;

	public EventsHttpAction ( String command , JSONObject parameters )
	{
		this.command = command;
		this.parameters = parameters;
	}
	
	@Override
	public HttpMethod getHttpMethod( )
	{
		return HttpMethod.POST;
	}

	@Override
	public String getUrl( )
	{
		return VippieApplication.getAppState ( ).buildUrl ( "/ch.ashx" );
	}

	@Override
	public StringEntity getRequestBody( )
	{
		UrlEncodedFormEntity entity = null;
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair> ( 2 );
			params.add ( new BasicNameValuePair ( "cm" , command ) );
			if ( parameters != null )
			{
				params.add ( new BasicNameValuePair ( "pm" , parameters.toString ( ) ) );
			}
			// Form-encoded as UTF-8; the entity stays null if that throws.
			entity = new UrlEncodedFormEntity ( params , "UTF-8" );
		}
		catch ( UnsupportedEncodingException e )
		{

		}
		return entity;
	}

	@Override
	public HttpActionResponse getActionResponse ( String response , Map<String,String> headers )
	{
		final Status ok = Status.OK;
		// "200" is checked first because at three characters it would otherwise fall to FAIL.
		// Longer replies are OK and carry the text, while any other reply of three characters or
		// fewer, such as "" or "500", is FAIL.
		if ( "200".equals ( response ) )
		{
			return new HttpActionResponse ( ok , new String[]
			{} );
		}
		else if ( response.length ( ) > 3 )
		{
			return new HttpActionResponse ( ok , new String[]
			{ response } );
		}
		return new HttpActionResponse ( Status.FAIL , new String[]
		{ response } );
	}

	@Override
	public Map<String,String> getHeaders ( Context context )
	{
		// A new mutable map on each call, so subclasses can add their own headers to it.
		final Map<String,String> headers = new HashMap<String,String> ( );
		SettingsManagerImpl manager = SettingsManagerImpl.getInstance ( );
		final String authStr = String.format ( "%s:%s" , manager.getUserName ( ) , manager.getPassword ( ) );

		// NO_WRAP keeps the encoded user:password on one line, as a header value needs; the bytes
		// use the platform default charset.
		final String base64 = Base64.encodeToString ( authStr.getBytes ( ) , Base64.NO_WRAP );
		headers.put ( "Authorization" , "Basic " + base64 );
		return headers;
	}

}

/*
 * Downloads a places JSON document over HTTP on a background thread and turns its results array
 * into Place objects on the UI thread. doInBackground returns the trimmed response body, or an
 * empty string after any failure. onPostExecute parses that string and posts the list to
 * MapActivity's handler as message 2; the list is never null, though it may be empty. Start the
 * task with execute(); the constructor only stores the URL and the listener.
 */
package app.places.web;

import android.os.AsyncTask;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

import app.logging.AppLogger;
import unique.packagename.features.geolocation.MapActivity;

/**
 * Fetches places for the request URL in the background.
 * The parsed result is sent to the map activity's handler.
 */
public class PlacesFetchTask extends AsyncTask<Void, Void, String> {
	public final String requestUrl;
	public final PlacesListener listener;

	public PlacesFetchTask(String requestUrl, PlacesListener listener) {
		this.requestUrl = requestUrl;
		this.listener = listener;
	}
	
	@Override
	public void onPreExecute() { }
	
	@Override
	public String doInBackground(Void... unused) {
		String response = "";
		
		// Only spaces are escaped, so "a b" is requested as "a%20b"; other characters pass through
		// unchanged.
		String encodedUrl = requestUrl.replaceAll(" ", "%20");
		
		// Each run creates its own client, and the finally block shuts down its connection manager
		// whether or not the request succeeded.
		HttpClient client = new DefaultHttpClient();
    	HttpGet getRequest = new HttpGet(encodedUrl);
    	InputStream inputStream = null;
    	try {
			HttpResponse getResponse = client.execute(getRequest);

			HttpEntity getResponseEntity = getResponse.getEntity();
			InputStream httpEntityContent = getResponseEntity.getContent();
			inputStream = new BufferedInputStream(httpEntityContent);
			// The buffer starts at 20 bytes and grows as bytes are appended one read() at a time,
			// until read() returns -1.
			ByteArrayBuffer buffer = new ByteArrayBuffer(20);
 	    	
			int current = 0;
 	    	while((current = inputStream.read()) != -1){ 
 	    		buffer.append((byte)current); 
 	    	}
 	    	
 	    	// new String(byte[]) decodes with the platform default charset.
 	    	response = new String(buffer.toByteArray());
 	    	
    	} catch (Exception e) {
			// After any failure, response stays "", so onPostExecute receives an empty string
			// rather than null.
			AppLogger.log.logException(e);
    	} finally {
    		if (inputStream != null) {
    			try {
    				inputStream.close();
    			} catch (IOException e) {
    				AppLogger.log.logException(e);
    			}
    		}
    		client.getConnectionManager().shutdown();
    	}
    	
    	response = response.trim();
    	
    	String msg = "PlacesWebApiHelper FetchPlacesForLocationAsyncTask doInBackground() requestUrl: " + requestUrl;
    	AppLogger.log.debug(msg);
    	msg = "PlacesWebApiHelper FetchPlacesForLocationAsyncTask doInBackground() response: " + response;
    	AppLogger.log.debug(msg);
    	    	
    	return response;
	}
	
	 @Override
     public void onPostExecute(String jsonStr) {
		 // doInBackground never returns null, so this guard matters only for a null passed in
		 // another way.
		 if (jsonStr == null)
			 return;
		 
		 ArrayList<Place> places = new ArrayList<Place>();
		 
		 try {
			 // An empty or non-JSON string throws here, and the catch turns that into an empty
			 // list.
			 JSONObject jsonObj = new JSONObject(jsonStr);
			 // Getting JSON Array node
			 if (jsonObj.has("results") == true) {
				 JSONArray results = jsonObj.getJSONArray("results");

				 for (int i = 0; i < results.length(); i++) {
					 // Every element adds one Place, in array order; an element without "name" is
					 // added with none of its fields read.
					 Place place = new Place();
					 JSONObject item = results.getJSONObject(i);
					 
					 // items without a name are added unfilled
					 if (item.has("name")) {
						 // place_id and the location object are read without fallbacks, so one
						 // element missing them makes the catch replace the whole list.
						 place.placeId = item.getString("place_id");
						 place.name = item.optString("name");
						 place.url = item.optString("url");
						 place.vicinity = item.optString("vicinity");
						 place.icon = item.optString("icon");
						 
						 JSONObject geometry = item.optJSONObject("geometry");
						 JSONObject location = geometry.getJSONObject("location");
						 
						 // optDouble gives NaN for a missing or non-numeric lat or lng.
						 place.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
					 }
					 places.add(place);
				 }
			 }
		 } catch (Exception ex) {
		     AppLogger.log.logException(ex);
		     // After a parse error, the handler gets an empty list, never the items read so far.
		     places = new ArrayList<Place>();
		 }
		 
		 String msg = "PlacesWebApiHelper FetchPlacesForLocationAsyncTask onPostExecute() places size: " + places.size();
		 AppLogger.log.debug(msg);
		 
		 if (listener != null) {
			 Message message = new Message();
			 message.what = 2;
			 // The listener is cast to MapActivity, so a non-null listener must be one.
			 message.obj = places;
			 ((MapActivity)listener).handler.sendMessage(message);
		 }
		 
    }
}

/*
 * Renders chat rows carrying a shared location and opens them on a map. newView inflates the row,
 * sets the map image's border colour and corner radius by direction, and makes the image a square
 * sized from the screen width. bindView fills the caption and loads a static map image through
 * Picasso. onItemClick parses the stored coordinates into one marker and starts MapActivity.
 * Coordinates and captions come from the event's string data values, and parse failures are logged
 * instead of thrown.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.Locale;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.places.web.MarkerData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.widget.RoundedImageView;

public class LocationEventEntry extends EventEntry {

    @Override
    public void bindView(View view, final Context context, final Cursor cursor, final CursorContext cursorContext, final Destroyable holder) {

        super.bindView(view, context, cursor, cursorContext, holder);

        LocationViewHolder viewHolder = (LocationViewHolder) view.getTag();
        // The caption appears only when data7 is non-empty, and then shows data7 and data5 on two
        // lines.
        if (TextUtils.isEmpty(viewHolder.event.getDataValue("data7"))) {
            viewHolder.messageText.setVisibility(View.GONE);
        } else {
            viewHolder.messageText.setVisibility(View.VISIBLE);
            viewHolder.messageText.setText(viewHolder.event.getDataValue("data7") + "\n" + viewHolder.event.getDataValue("data5"));
        }

        // data2 is passed as the first coordinate and data1 as the second, requesting a 300 by 300
        // image.
        try {
            // Coordinates are stored as strings. A missing or malformed value throws
            // NullPointerException or NumberFormatException, which the catch below only logs, and
            // the map image is then not loaded.
            String mapImageUrl = getStaticMapUrl(Double.parseDouble(viewHolder.event.getDataValue("data2")), Double.parseDouble(viewHolder.event.getDataValue("data1")), 300, 300, context);
            // build the Picasso request for the map image and load it into the view
            // An empty URL throws IllegalArgumentException.
            Picasso picasso = Picasso.with(context);
            picasso.load(mapImageUrl).into(viewHolder.mapImage, null);
        }
        catch (NumberFormatException | NullPointerException nfe) {
            Log.w("LocationEventEntry", "Could not parse doubles", nfe);
        }
    }



    @Override
    public ViewHolder createViewHolder(Destroyable h) {
        return new LocationViewHolder(h);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable holder) {
        View v = super.inflateRow(inflater, cursor, R.layout.location_item, viewMode, holder);
        LocationViewHolder viewHolder = (LocationViewHolder) v.getTag();
        viewHolder.mapImage = (RoundedImageView) v.findViewById(R.id.location_image);

        final int outgoing = cursor.getInt(12);

        // Column 12 equal to 1 uses the incoming background colour for the border and any other
        // value the outgoing one; the radius is 30 either way. borderColor receives the colour
        // resource id.
        if(outgoing == 1){
            viewHolder.mapImage.borderColor = R.color.messages_incoming_row_bg;
            viewHolder.mapImage.cornerRadius = 30;
        }else{
            viewHolder.mapImage.borderColor = R.color.messages_outgoing_row_bg;
            viewHolder.mapImage.cornerRadius = 30;
        }

        /* calc image size for this screen */
        ImageView mapImage = viewHolder.mapImage;
        WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        ViewGroup.LayoutParams layoutParams = mapImage.getLayoutParams();
        // Width and height are both set to 75% of the display width, for example 810 px on a 1080
        // px wide screen; the cast drops any fraction.
        layoutParams.height = layoutParams.width = (int)(display.getWidth() * 0.75f);

        //bind some other values
        LocationViewHolder vh = (LocationViewHolder) viewHolder;
        vh.messageText = (TextView)v.findViewById(R.id.messages_list_row_text);

        vh.extraContainer = (FrameLayout)v.findViewById(R.id.tiny_component);

        Context context = inflater.getContext();
        int w = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);

        return v;
    }

    public static class LocationViewHolder extends EventEntry.ViewHolder {
        public RoundedImageView mapImage;
        public TextView messageText;
        public LocationViewHolder(Destroyable h) {
            super(h);
        }
    }

    @Override
    public void onItemClick(View v, Activity activity, Object holder) {
        LocationViewHolder viewHolder = (LocationViewHolder)v.getTag();
        EventData data = viewHolder.event;

        Intent intent = new Intent(activity, MapActivity.class);

        LinkedList<MarkerData> markers = new LinkedList<MarkerData>();
        // A missing or malformed data1 or data2 is logged and the map is not opened. A missing or
        // malformed data3 leaves the map's default zoom. data4 becomes the marker title.
        try {
            markers.add(new MarkerData(Double.parseDouble(data.getDataValue("data1")),Double.parseDouble(data.getDataValue("data2")),data.getDataValue("data4")));
            // The single marker goes in as a LinkedList extra under intent_received_markers, and
            // the zoom under intent_zoom.
            intent.putExtra("intent_received_markers", markers);
            intent.putExtra("intent_zoom", Float.parseFloat(data.getDataValue("data3")));
        } catch (NumberFormatException | NullPointerException e) {
            Log.w("LocationEventEntry", "Could not parse location", e);
        }
        if (!markers.isEmpty())
            activity.startActivity(intent);
    }


    /**
     * Locale.US keeps a decimal point in the coordinates on any device locale, and %f writes six
     * decimals, so lat 52.5 and lon 13.4 give center=52.500000,13.400000. Zoom is 14 and scale 2.
     * The doubled %% emits a literal percent, so the marker separator comes out as %7C. The key is
     * read from a string resource.
     */
    public final String getStaticMapUrl(double lat, double lon, int width, int height, Context c){
        return String.format(Locale.US,
                "https://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&scale=%d&markers=color:blue%%7C%f,%f&sensor=true&visual_refresh=true&key=%s",
                lat, lon, 14, width, height, 2, lat, lon, c.getString(R.string.custom_map_key)
        );
    }


}

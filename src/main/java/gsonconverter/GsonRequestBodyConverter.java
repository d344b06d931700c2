/*
 * Serializes a value into a JSON request body. The TypeAdapter writes through a Gson-configured
 * JsonWriter into an in-memory okio buffer as UTF-8, and those bytes become a body typed
 * application/json.
 */
package gsonconverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T> implements Converter {
  public static final MediaType MEDIA_TYPE
      = MediaType.get("application/json; charset=UTF-8");                         //$NON-NLS-1$
  public static final Charset UTF_8 = Charset.forName("UTF-8");  //$NON-NLS-1$

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public Object convert(Object value) throws IOException {
      
    Buffer buffer = new Buffer();
    OutputStreamWriter writer = new OutputStreamWriter( buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(  writer);
    adapter.write(jsonWriter, (T) value);
    // Closing flushes the writer chain into the buffer; reading the bytes before this would miss
    // characters still held by the writer.
    jsonWriter.close();
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}

/*
 * Reads a Retrofit response body into an object with the TypeAdapter, through a JsonReader that
 * Gson configures.
 */
package gsonconverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import okio.BufferedSource;

import retrofit2.Converter;

public final class GsonResponseBodyConverter<T> implements Converter {

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override
  public Object convert(Object result) throws IOException {
      // Only a ResponseBody is accepted; any other argument fails this cast.
      ResponseBody     value = (ResponseBody) result;
    // charStream() reads BOM-aware in the declared charset, UTF-8 by default
    Reader reader = value.charStream();
    JsonReader jsonReader = gson.newJsonReader(reader);
    try {
      return adapter.read(jsonReader);
    } finally {
      // Closes the body whether or not parsing succeeds, so an empty or malformed body still
      // releases the response after the adapter throws.
      value.close();
    }
  }
}

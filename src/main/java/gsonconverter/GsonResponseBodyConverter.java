package gsonconverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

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
      ResponseBody     value = (ResponseBody) result;
    Reader reader = value.reader;
    if (reader == null) {
      // Build and cache a BOM-aware reader in the declared charset, UTF-8 by default
      BufferedSource source = value.source();
      MediaType contentType = value.contentType();
      Charset charset = Util.UTF_8;
      if (contentType != null) {
        try {
          String charsetName = contentType.charset;
          if (charsetName != null) {
            charset = Charset.forName(charsetName);
          }
        } catch (IllegalArgumentException e) {
          // unsupported charset: keep the default
        }
      }
      reader = new ResponseBody.BomAwareReader(source, charset);
      value.reader = reader;
    }
    JsonReader jsonReader = gson.newJsonReader(reader);
    try {
      T responseData = adapter.read(jsonReader);
      return  responseData;
    } finally {
      value.close();
    }
  }
}

/*
 * Reads the whole response body into a string and passes it with the target class to
 * JsonUtils.fromJson. Parse and reflection failures are wrapped in IOException, the only checked
 * exception convert may throw.
 */
package net.synovel;

import https.Converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Converts a JSON response body to an object of the response class.
 */
public class ResponseConverter<T> implements Converter<ResponseBody, T> {
    public final Class<T> cls;

    public ResponseConverter(Class<T> cls) {
        this.cls = cls;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        String text = value.string();
        try {
            return JsonUtils.fromJson(text, cls);
        } catch (JSONException | IllegalAccessException | InstantiationException ex) {
            throw new IOException(ex);
        }
    }
}

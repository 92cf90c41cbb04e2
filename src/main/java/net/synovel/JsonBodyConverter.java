package net.synovel;

import https.Converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Converts a request object to a JSON request body.
 */
public class JsonBodyConverter<Request> implements Converter {
    /**
     * OkHttp encodes the body string with the charset given here.
     */
    public static final MediaType JSON_MEDIA_TYPE =
            MediaType.parse("application/json; charset=UTF-8");

    /**
     * Convert Request object to RequestBody. <p>
     *
     * @param rawRequest rawRequest
     * @return request body
     */
    public RequestBody toJsonBody(Request rawRequest) throws IOException {
        String jsonStr;
        try {
            // Annotations are on, so only Field-annotated fields of the request are sent.
            jsonStr = new JsonWriter().writeValue(rawRequest);
        } catch (JSONException ex) {
            // Wrapped so the failure fits the IOException that convert declares.
            throw new IOException(ex);
        }

        return RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
    }

    @Override
    public Object convert(Object o) throws IOException {
        return toJsonBody((Request) o);
    }
}

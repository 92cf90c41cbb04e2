package net.synovel;

import https.Converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds a new converter on every call: JSON for request bodies, ResponseConverter for responses.
 */
public class JsonConverterFactory extends Converter.Factory {
    /**
     * Returns a converter to convert HttpRequest objects to JSON body. <p>
     *
     * @return converter to JSON body
     */
    @Override
    public <F> Converter<F, RequestBody> createRequestConverter() {
        return new JsonBodyConverter();
    }

    /**
     * Returns a converter to convert the ResponseBody to HttpResponse object. <p>
     *
     * @param cls responseClass
     * @param <T> the generic type of response
     * @return converter to HttpResponse object
     */
    @Override
    public <T> Converter<ResponseBody, T> createResponseConverter(Class<T> cls) {
        // FormConverterFactory uses this same response converter.
        return new ResponseConverter<T>(cls);
    }
}

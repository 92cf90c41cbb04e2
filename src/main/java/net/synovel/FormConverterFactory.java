package net.synovel;

import https.Converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends requests as form bodies but reads responses with the same ResponseConverter as the JSON
 * factory.
 */
public class FormConverterFactory extends Converter.Factory {
    /**
     * Returns a converter to convert HttpRequest objects to Form body. <p>
     *
     * @return converter to Form body
     */
    @Override
    public <F> Converter<F, RequestBody> createRequestConverter() {
        // A new converter is made on each call.
        return new FormBodyConverter();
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
        return new ResponseConverter<T>(cls);
    }
}

package https;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Converts a value of type F into a value of type T.
 */
public interface Converter<F, T> {
    T convert(F value) throws IOException;

    /**
     * Makes the converters for request objects and for response bodies.
     */
    abstract class Factory {
        /**
         * F is chosen by the caller, so one request converter must accept any type.
         */
        public abstract <F> Converter<F, RequestBody> createRequestConverter();

        /**
         * cls names the type the response body becomes.
         */
        public abstract <T> Converter<ResponseBody, T> createResponseConverter(Class<T> cls);
    }
}

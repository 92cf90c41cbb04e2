/*
 * Static helpers: one finds the runtime class behind a reflective Type, and one checks a string
 * for null or empty.
 */
package https;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class Utils {
    private Utils() {
    }

    /**
     * The class behind a type: List for List&lt;String&gt;, List[] for List&lt;String&gt;[].
     */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return getRawType(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            // Resolves the component type recursively, then makes a zero-length array only to get
            // its class; List<String>[][] resolves to List[][].
            Class<?> component = getRawType(((GenericArrayType) type).getGenericComponentType());
            return Array.newInstance(component, 0).getClass();
        }
        // Type variables and wildcard types end up here, since neither maps to a single class.
        throw new IllegalArgumentException("unsupported type: " + type);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

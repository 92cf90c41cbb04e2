/*
 * Serializes Java values to JSON text by hand. writeValue dispatches on runtime type to the
 * string, number, boolean, map, collection and array writers, and sends anything else to
 * writeObject. writeObject reflects over declared fields up the class chain and calls writeValue
 * again for each field's value. getFieldName uses the useAnnotations flag to decide which fields
 * are written and under what names, and skipNulls drops null-valued fields. Arrays and objects are
 * built with a trailing comma that is then overwritten by the closing bracket.
 */
package net.synovel;

import https.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class JsonWriter {

    /**
     * When true, only fields with the Field annotation are written; when false, every non-static
     * field is written under its Java name.
     */
    public boolean useAnnotations = true;
    /**
     * This flag applies only to object fields; null map values and null array elements are still
     * written as null.
     */
    public boolean skipNulls = false;

    public JsonWriter() {
        this(true);
    }

    public JsonWriter(boolean useAnnotations) {
        this.useAnnotations = useAnnotations;
    }

    /**
     * The order of the checks matters. Map and Collection are tested before arrays, and object
     * arrays before primitive arrays, so a List, for example, goes through writeCollection rather
     * than through reflection.
     */
    public String writeValue(Object o) throws JSONException {
        if (o == null) {
            return "null";
        }

        if (o instanceof String) {
            return writeString((String) o);
        }
        if (o instanceof Boolean) {
            return writeBoolean((Boolean) o);
        }
        if (o instanceof Number) {
            return writeNumber((Number) o);
        }
        if (o instanceof Map) {
            return writeMap((Map<String, Object>) o);
        }
        if (o instanceof Collection) {
            return writeCollection((Collection<Object>) o);
        }
        if (o instanceof Object[]) {
            return writeObjectArray((Object[]) o);
        }
        // This returns null for anything that is not one of the seven primitive array types
        // handled there, which routes char arrays and plain objects to writeObject.
        String primitiveArrayJson = writePrimitiveArray(o);
        if (primitiveArrayJson != null) {
            return primitiveArrayJson;
        } else {
            return writeObject(o);
        }
    }

    public final String writeObject(Object o) throws JSONException {
        if (o == null) {
            return "{}";
        }

        Class<?> tCls = o.getClass();
        StringBuilder result = new StringBuilder();
        result.append('{');

        do {
            Field[] fields = tCls.getDeclaredFields();
            for (Field field : fields) {
                // Skips any field whose type is exactly the class being scanned, such as a node
                // holding another node of its own class, so that value is never written.
                if (field.getType() == tCls) {
                    continue;
                }

                String name = getFieldName(field);
                // An empty name means getFieldName has excluded the field.
                if (Utils.isEmpty(name)) {
                    continue;
                }

                makeAccessible(field);

                StringBuilder pair = new StringBuilder();
                // The name goes through writeString, so quotes and control characters in
                // annotation values are escaped.
                pair.append(writeValue(name)).append(':');

                try {
                    Object value = field.get(o);
                    // The partly built pair is discarded here, so a skipped field adds no comma.
                    if (skipNulls && value == null) {
                        continue;
                    }
                    pair.append(writeValue(value));
                } catch (IllegalAccessException ex) {
                    // A field that still cannot be read is written as null instead of aborting the
                    // whole object.
                    pair.append("null");
                }

                result.append(pair).append(',');
            }
            tCls = tCls.getSuperclass();
        } while (tCls != Object.class);

        // Only "{" was written, so no field qualified; the object's text (a char array's
        // characters, else its toString) is returned as a JSON string instead of "{}".
        if (result.length() == 1) {
            return writeString(o instanceof char[] ? new String((char[]) o) : o.toString());
        }

        // Turns the trailing comma into the closing brace; for example, {"a":1,"b":2, becomes
        // {"a":1,"b":2}.
        result.setCharAt(result.length() - 1, '}');
        return result.toString();
    }

    public final String getFieldName(Field field) {
        String name;
        // With annotations on, an annotated field uses its annotation value, or its Java name when
        // that value is empty, and an unannotated field gets an empty name.
        if (useAnnotations) {
            if (field.isAnnotationPresent(com.huawei.agconnect.https.annotation.Field.class)) {
                String fieldName = field.getAnnotation(com.huawei.agconnect.https.annotation.Field.class).value();
                if (!Utils.isEmpty(fieldName)) {
                    name = fieldName;
                } else {
                    name = field.getName();
                }
            } else {
                // if skip this field
                return "";
            }
        } else {
            // Static fields belong to the class, not to the object, so they are left out.
            name = Modifier.isStatic(field.getModifiers()) ? "" : field.getName();
        }
        return name;
    }

    public final void makeAccessible(final Field field) {
        if (!field.isAccessible()) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    field.setAccessible(true);
                    return null;
                }
            });
        }
    }

    public final String writeObjectArray(Object[] o) throws JSONException {
        // Reserves 16 characters per element as a first guess, so three elements get 48; the
        // builder grows if more are needed.
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (Object element : o) {
            jsonArrayStr.append(writeValue(element)).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeCollection(Collection<Object> o) throws JSONException {
        // The collection is copied to an array so that the Object[] branch of writeValue writes
        // it, in the collection's iteration order.
        return writeValue(o.toArray(new Object[0]));
    }

    public final String writeMap(Map<String, Object> map) throws JSONException {
        // An empty map is handled up front because the comma-to-brace step below needs at least
        // one entry.
        if (map.isEmpty()) {
            return "{}";
        }

        StringBuilder jsonMapStr = new StringBuilder(map.size() << 4);
        jsonMapStr.append('{');

        for (Map.Entry<?, Object> entry : map.entrySet()) {
            Object value = entry.getValue();

            // Each key is written as the string form of the key, so an Integer key 5 becomes "5".
            jsonMapStr.append(writeString(String.valueOf(entry.getKey()))).append(':')
                    .append(writeValue(value)).append(',');
        }

        jsonMapStr.setCharAt(jsonMapStr.length() - 1, '}');
        return jsonMapStr.toString();
    }

    public final String writeNumber(Number v) {
        // Uses the number's own toString, so a Long 7 gives 7 and a Double 2.0 gives 2.0.
        return v.toString();
    }

    public final String writeBoolean(Boolean v) {
        return v.toString();
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    public final String writeString(String v) {
        // Twenty spare characters leave room for the quotes and a few escapes before the builder
        // has to grow.
        StringBuilder jsonStr = new StringBuilder(v.length() + 20);
        jsonStr.append('\"');

        for (int i = 0; i < v.length(); ++i) {
            char curChar = v.charAt(i);
            String strCurChar;
            switch (curChar) {
                case '\b':
                    strCurChar = "\\b";
                    break;

                case '\t':
                    strCurChar = "\\t";
                    break;

                case '\n':
                    strCurChar = "\\n";
                    break;

                case '\f':
                    strCurChar = "\\f";
                    break;

                case '\r':
                    strCurChar = "\\r";
                    break;

                case '\"':
                    strCurChar = "\\\"";
                    break;

                // Forward slashes are escaped too, so a/b is written as a\/b, which JSON allows
                // but does not require.
                case '/':
                    strCurChar = "\\/";
                    break;

                case '\\':
                    strCurChar = "\\\\";
                    break;

                default:
                    // Other control characters are written as unicode escapes, which JSON requires.
                    if (curChar < ' ') {
                        strCurChar = String.format(Locale.ROOT, "\\u%04x", (int) curChar);
                        break;
                    }
                    // Every character from space upward, including non-ASCII ones, is copied
                    // unchanged.
                    jsonStr.append(curChar);
                    // continue skips the shared append below, which is used only for escaped
                    // forms.
                    continue;
            }

            jsonStr.append(strCurChar);
        }

        return jsonStr.append('\"').toString();
    }

    public final String writePrimitiveArray(final Object o) {
        if (o instanceof int[]) {
            return writeIntArray((int[]) o);
        }
        if (o instanceof boolean[]) {
            return writeBooleanArray((boolean[]) o);
        }
        if (o instanceof long[]) {
            return writeLongArray((long[]) o);
        }
        if (o instanceof float[]) {
            return writeFloatArray((float[]) o);
        }
        if (o instanceof double[]) {
            return writeDoubleArray((double[]) o);
        }
        if (o instanceof short[]) {
            return writeShortArray((short[]) o);
        }
        if (o instanceof byte[]) {
            return writeByteArray((byte[]) o);
        }
        return null;
    }

    public final String writeIntArray(int[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (int element : o) {
            jsonArrayStr.append(element).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeBooleanArray(boolean[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (boolean element : o) {
            jsonArrayStr.append(element).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeLongArray(long[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (long element : o) {
            jsonArrayStr.append(element).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeFloatArray(float[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (float element : o) {
            jsonArrayStr.append(element).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeDoubleArray(double[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (double element : o) {
            jsonArrayStr.append(element).append(',');
        }
        return closeArray(jsonArrayStr);
    }

    public final String writeShortArray(short[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (short element : o) {
            jsonArrayStr.append(element).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    public final String writeByteArray(byte[] o) {
        StringBuilder jsonArrayStr = new StringBuilder(o.length << 4);
        jsonArrayStr.append('[');

        for (byte element : o) {
            // Bytes are written as signed decimal numbers, so a byte with all bits set appears as
            // -1.
            jsonArrayStr.append(Byte.toString(element)).append(',');
        }

        return closeArray(jsonArrayStr);
    }

    /**
     * Every array writer leaves a trailing comma after each element and relies on this method to
     * close the array.
     */
    public final String closeArray(StringBuilder jsonArrayStr) {
        // in case input is an empty array
        if (jsonArrayStr.length() == 1) {
            jsonArrayStr.append(']');
        } else {
            // Otherwise the last character is the trailing comma, so [1,2, becomes [1,2].
            jsonArrayStr.setCharAt(jsonArrayStr.length() - 1, ']');
        }
        return jsonArrayStr.toString();
    }
}

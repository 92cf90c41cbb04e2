/*
 * Turns a request object into a URL-encoded form body by reflection. toFormBody walks the object's
 * class and its superclasses, and for each field carrying the Field annotation addFormField picks
 * the form name and fieldToFormValue renders the value. Boxed numbers and booleans are written as
 * plain text with a default for null, strings as they are, and anything else as JSON through
 * JsonWriter. A subclass's fields appear in the form before those of its superclasses.
 */
package net.synovel;

import https.Converter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;

public class FormBodyConverter<HttpsRequest> implements Converter {

    public static boolean isBooleanClass(Class<?> cls) {
        return cls == boolean.class || cls == Boolean.class;
    }

    public static boolean isLongClass(Class<?> cls) {
        return cls == long.class || cls == Long.class;
    }

    /**
     * Covers both float and double, so both types share one rendering rule in fieldToFormValue.
     */
    public static boolean isFloatingClass(Class<?> cls) {
        return cls == double.class || cls == Double.class || cls == float.class
                || cls == Float.class;

    }

    public static boolean isIntegerClass(Class<?> cls) {
        return cls == int.class || cls == Integer.class;
    }

    @Override
    public Object convert(Object o) throws IOException {
        // The type parameter erases to Object, so this cast never fails, and any object is
        // serialized from its annotated fields.
        return toFormBody((HttpsRequest) o);
    }

    /**
     * Convert HttpRequest object to FormBody. <p>
     *
     * @param rawRequestBody HttpRequest object
     * @return FormBody
     */
    public RequestBody toFormBody(HttpsRequest rawRequestBody) {
        FormBody.Builder formBuilder = new FormBody.Builder();

        // Serialize rawRequestBody's each annotated field's value.
        Class<?> tmpCls = rawRequestBody.getClass();
        // The loop stops before Object. Because the condition is tested after each pass, a class
        // with no declared fields is simply stepped over on the way up.
        do {
            Field[] fields = tmpCls.getDeclaredFields();
            if (fields.length <= 0) {
                tmpCls = tmpCls.getSuperclass();
                continue;
            }

            for (Field field : fields) {
                if (field.isAnnotationPresent(com.huawei.agconnect.https.annotation.Field.class)) {
                    addFormField(field, formBuilder, rawRequestBody);
                }
            }

            tmpCls = tmpCls.getSuperclass();
        } while (tmpCls != Object.class);

        return formBuilder.build();
    }

    /**
     * Get field value from HttpRequest object and put it into FormBody.Builder. <p>
     *
     * @param field declared in HttpsRequest class
     * @param formBuilder FormBody.Builder
     * @param rawRequestBody HttpsRequest object
     */
    public final void addFormField(
            Field field, FormBody.Builder formBuilder, HttpsRequest rawRequestBody) {
        try {
            // An empty annotation value falls back to the Java field name; for example, a field
            // named count whose annotation value is empty is sent as count.
            String fieldName = field.getAnnotation(com.huawei.agconnect.https.annotation.Field.class).value();
            if (fieldName == null || fieldName.isEmpty()) {
                fieldName = field.getName();
            }

            String fieldValue = fieldToFormValue(field, rawRequestBody);
            // add percent-encodes the name and the value.
            formBuilder.add(fieldName, fieldValue);
        } catch (IllegalAccessException ex) {
            // Reflection and JSON failures are rethrown unchecked, so toFormBody declares no
            // checked exceptions.
            throw new RuntimeException(ex);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Get HttpRequest object's each field value. <p>
     *
     * @param field declared in HttpRequest object
     * @param rawRequestBody HttpRequest
     * @return string of each field's value
     */
    public final String fieldToFormValue(Field field, HttpsRequest rawRequestBody)
            throws IllegalAccessException, JSONException {
        // The accessibility change runs in a privileged block, so the permission check is made
        // against this code's own permissions rather than its callers'.
        if (!field.isAccessible()) {
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    field.setAccessible(true);
                    return null;
                }
            });
        }

        Class<?> cls = field.getType();
        Object value = field.get(rawRequestBody);
        // The null defaults only matter for boxed fields, since field.get boxes primitive values
        // and never returns null for them. For example, a null Integer becomes 0 and an int
        // holding 7 becomes 7.
        if (isIntegerClass(cls)) {
            return value != null ? String.valueOf(value) : "0";
        }

        if (isFloatingClass(cls)) {
            return value != null ? String.valueOf(value) : "0";
        }

        if (isBooleanClass(cls)) {
            return value == null ? "false" : String.valueOf(value);
        }

        if (isLongClass(cls)) {
            return value != null ? String.valueOf(value) : "0";
        }

        if (cls == String.class) {
            // A null String is sent as the literal text null, not as an empty value.
            return value == null ? "null" : String.valueOf(value);
        }

        // Any other type, including lists, arrays and nested objects, is sent as its JSON text,
        // written by a JsonWriter that uses annotations.
        return new JsonWriter().writeValue(value);
    }
}

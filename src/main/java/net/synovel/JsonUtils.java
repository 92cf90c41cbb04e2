/*
 * Builds Java objects from JSON text by reflection. fromJson creates the target through its
 * no-argument constructor, matches each declared field up the class chain to a JSON key, and hands
 * that value's text to parseJsonValue. parseJsonValue recurses into collections, maps and arrays
 * using their declared types, and passes everything else to parsePrimitive. parsePrimitive parses
 * numbers, booleans and strings leniently and sends any other class back to fromJson. Nested
 * values always travel as text and are reparsed at each level.
 */
package net.synovel;

import https.Utils;

import com.huawei.agconnect.https.annotation.Result;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static boolean isCollectionType(final Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isMapType(final Class<?> clazz) {
        return Map.class.isAssignableFrom(clazz);
    }

    /**
     * Picks a concrete class for the three supported interfaces, so a List gets an ArrayList. Any
     * other interface, such as Collection, is rejected. A concrete class needs an accessible
     * no-argument constructor.
     */
    public static Object createInstance(Class<?> clazz)
            throws IllegalAccessException, InstantiationException, JSONException {
        if (clazz.isInterface()) {
            if (clazz.equals(List.class)) {
                clazz = ArrayList.class;
            } else if (clazz.equals(Set.class)) {
                clazz = HashSet.class;
            } else if (clazz.equals(Map.class)) {
                clazz = HashMap.class;
            } else {
                throw new JSONException("the type of " + clazz + "cannot be interface");
            }
        }
        return clazz.newInstance();
    }

    /**
     * Unparseable numbers become zero instead of failing; for example, abc for an int gives 0, and
     * 1.5 for a long gives 0L.
     */
    public static Object parsePrimitive(String text, Type fieldType)
            throws IllegalAccessException, JSONException, InstantiationException {
        Class<?> target = Utils.getRawType(fieldType);
        if (isIntegerType(target)) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        if (isDoubleType(target)) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        if (isFloatType(target)) {
            try {
                return Float.parseFloat(text);
            } catch (NumberFormatException e) {
                return 0f;
            }
        }
        // Only the text true, in any letter case, gives true; anything else, such as 1 or yes,
        // gives false.
        if (isBooleanType(target)) {
            return Boolean.parseBoolean(text);
        }
        if (isLongType(target)) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        if (isStringType(target)) {
            // The text null, or a value that Utils.isEmpty reports as empty, becomes an empty
            // string.
            return isNullString(text) ? "" : text;
        }
        // Any other class is taken to be a JSON object and is built field by field.
        return JsonUtils.fromJson(text, target);
    }

    public static boolean isIntegerType(final Class<?> clazz) {
        return clazz == int.class || clazz == Integer.class;
    }

    public static boolean isDoubleType(final Class<?> clazz) {
        return clazz == double.class || clazz == Double.class;
    }

    public static boolean isFloatType(final Class<?> clazz) {
        return clazz == float.class || clazz == Float.class;
    }

    public static boolean isLongType(final Class<?> clazz) {
        return clazz == long.class || clazz == Long.class;
    }

    public static boolean isNullString(final String val) {
        return "null".equals(val) || Utils.isEmpty(val);
    }

    public static boolean isBooleanType(final Class<?> clazz) {
        return clazz == boolean.class || clazz == Boolean.class;
    }

    public static boolean isStringType(final Class<?> clazz) {
        return clazz == String.class;
    }

    /**
     * Json string converted to object
     *
     * @param jsonText json string
     * @param targetCls cls
     * @param <T> T
     * @return object
     * @throws JSONException JSONException
     * @throws IllegalAccessException IllegalAccessException
     * @throws InstantiationException InstantiationException
     */
    public static <T> T fromJson(String jsonText, Class<T> targetCls)
            throws JSONException, IllegalAccessException, InstantiationException {
        // Fields that have no matching JSON key keep whatever value the no-argument constructor
        // gave them.
        T ret = targetCls.newInstance();
        JSONObject jsonObject = new JSONObject(jsonText);
        Class<?> tmpCls = targetCls;
        do {
            Field[] fields = tmpCls.getDeclaredFields();
            if (fields.length <= 0) {
                tmpCls = tmpCls.getSuperclass();
                continue;
            }
            for (Field field : fields) {
                String fieldName = field.getName();
                // The Java field name wins. The Result annotation's value is tried only when the
                // JSON has no key with the field's own name.
                if (!jsonObject.has(fieldName) && field.isAnnotationPresent(Result.class)) {
                    fieldName = field.getAnnotation(Result.class).value();
                }
                if (jsonObject.has(fieldName)) {
                    if (!field.isAccessible()) {
                        AccessController.doPrivileged(new PrivilegedAction<Object>() {
                            @Override
                            public Object run() {
                                field.setAccessible(true);
                                return null;
                            }
                        });
                    }
                    // The value is read back as text, so a nested object or array arrives as its
                    // JSON source and is parsed again by parseJsonValue.
                    String val = jsonObject.optString(fieldName);
                    Object objValue = parseJsonValue(val, field.getGenericType());
                    // A null result, which comes from an empty text value, leaves the field
                    // untouched rather than storing null in it.
                    if (objValue != null) {
                        field.set(ret, objValue);
                    }
                }
            }
            // Superclass fields are filled after the subclass's own fields, and the walk stops
            // before Object.
            tmpCls = tmpCls.getSuperclass();
        } while (tmpCls != Object.class);
        return ret;
    }

    public static Object parseJsonValue(String jsonValue, Type type)
            throws IllegalAccessException, JSONException, InstantiationException {
        // Empty text yields null. fromJson treats null as leaving the field alone, while
        // collections and maps store it as a null entry.
        if (Utils.isEmpty(jsonValue)) {
            return null;
        }

        Class<?> cls = Utils.getRawType(type);
        Object instance;
        if (isCollectionType(cls)) {
            instance = createInstance(cls);
            // The collection must be declared with a type argument, because a raw type would fail
            // this cast. The first argument gives each element's type; for example, List<Integer>
            // parses every element as an int.
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray jsonArray = new JSONArray(jsonValue);
            int jsonArrayLength = jsonArray.length();
            for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArrayLength; jsonArrayIndex++) {
                String elementItemJsonValue = jsonArray.optString(jsonArrayIndex);
                Object elementItemValue = parseJsonValue(elementItemJsonValue, elementType);
                ((Collection<Object>) instance).add(elementItemValue);
            }
            return instance;
        }
        if (isMapType(cls)) {
            instance = createInstance(cls);
            // The second type argument is the value type; keys stay as the strings that appear in
            // the JSON.
            Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
            JSONObject jsonObject = new JSONObject(jsonValue);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String valueJsonValue = jsonObject.optString(key);
                Object value = parseJsonValue(valueJsonValue, valueType);
                ((Map<String, Object>) instance).put(key, value);
            }
            return instance;
        }
        if (cls.isArray()) {
            // Elements are parsed against the component class, so any generic type information
            // inside the array is not available.
            Class componentType = cls.getComponentType();
            JSONArray jsonArray = new JSONArray(jsonValue);
            int jsonArrayLength = jsonArray.length();
            instance = Array.newInstance(componentType, jsonArrayLength);
            for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArrayLength; jsonArrayIndex++) {
                String elementItemJsonValue = jsonArray.optString(jsonArrayIndex);
                Object elementItemValue = parseJsonValue(elementItemJsonValue, componentType);
                Array.set(instance, jsonArrayIndex, elementItemValue);
            }
            return instance;
        }
        // Only the raw class is passed on, so any type arguments are dropped from here down.
        return parsePrimitive(jsonValue, cls);
    }
}

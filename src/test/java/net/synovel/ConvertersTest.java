/*
 * Checks the request converters of the JSON and form factories, the JsonWriter on its own, and the
 * JSON response converter, using small public fixture classes. Request and BaseRequest fix which
 * fields are written and in what order: the subclass's annotated fields first, then the
 * superclass's, with the unannotated secret left out. Response covers each kind of JSON value a
 * field can take. The last test shows that a body which is not JSON ends in an IOException.
 */
package net.synovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.json.JSONException;

import org.junit.Test;

public class ConvertersTest {
    public static class BaseRequest {
        @Field("app_id")
        public String appId = "a1";
    }

    public static class Inner {
        @Field
        public int level = 3;
    }

    public static class Request extends BaseRequest {
        @Field("user_name")
        public String userName = "ann";

        @Field
        public List<Integer> scores = Arrays.asList(1, 2);

        @Field
        public Inner inner = new Inner();

        /**
         * Has no Field annotation, so neither expected output contains it.
         */
        public String secret = "hidden";
    }

    public static class Item {
        public String name;
    }

    /**
     * One field per JSON shape: a number, an object, a string list, a string-to-integer map, a
     * long array, and a key renamed by Result.
     */
    public static class Response {
        public int code;
        public Item item;
        public List<String> tags;
        public Map<String, Integer> counts;
        public long[] ids;
        @Result("ret_msg")
        public String message;
    }

    public enum Color { RED }

    public static class Plain {
        public static final String KIND = "plain";
        public int size = 2;
    }

    private static String text(RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void jsonFactoryWritesOnlyAnnotatedFields() throws IOException {
        RequestBody body = new JsonConverterFactory().<Request>createRequestConverter()
                .convert(new Request());
        // MediaType equality compares the whole type string, so the charset parameter must be
        // written exactly this way.
        assertEquals(MediaType.parse("application/json; charset=UTF-8"), body.contentType());
        assertEquals("{\"user_name\":\"ann\",\"scores\":[1,2],\"inner\":{\"level\":3},\"app_id\":\"a1\"}",
                text(body));
    }

    @Test
    public void formFactoryWritesPairsWithListAsJson() throws IOException {
        Request request = new Request();
        // The plus tests encoding: FormBody.value decodes '+' as a space, so Ann+Bob reads back
        // intact only if the converter encoded it.
        request.userName = "Ann+Bob";
        FormBody body = (FormBody) new FormConverterFactory().<Request>createRequestConverter()
                .convert(request);
        StringBuilder pairs = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            pairs.append(body.name(i)).append('=').append(body.value(i)).append('&');
        }
        // The list and the nested object are not split into repeated keys; each is sent as one
        // JSON text value.
        assertEquals("user_name=Ann+Bob&scores=[1,2]&inner={\"level\":3}&app_id=a1&", pairs.toString());
    }

    @Test
    public void jsonWriterQuotesKeysAndEnumsAndSkipsStaticFields() throws JSONException {
        // LinkedHashMap keeps insertion order, so the expected key order is fixed.
        Map<Object, Object> map = new LinkedHashMap<>();
        map.put("say \"hi\"", Color.RED);
        map.put(7, "seven");
        // Unescaped, the expected text is {"say \"hi\"":"RED","7":"seven"}. The quotes inside the
        // key are escaped, the enum gives its name, and the Integer key becomes a string.
        assertEquals("{\"say \\\"hi\\\"\":\"RED\",\"7\":\"seven\"}",
                new JsonWriter().writeValue(map));
        // With the false flag, Plain's unannotated size field is written and the static KIND is
        // left out.
        assertEquals("{\"size\":2}", new JsonWriter(false).writeValue(new Plain()));
    }

    @Test
    public void responseConverterReadsNestedTypesAndResultName() throws IOException {
        String json = "{\"code\":7,\"item\":{\"name\":\"box\"},\"tags\":[\"a\",\"b\"],"
                + "\"counts\":{\"x\":2},\"ids\":[4,5],\"ret_msg\":\"ok\"}";
        Response response = new JsonConverterFactory().createResponseConverter(Response.class)
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
        assertEquals(7, response.code);
        assertEquals("box", response.item.name);
        assertEquals(Arrays.asList("a", "b"), response.tags);
        assertEquals(Integer.valueOf(2), response.counts.get("x"));
        assertArrayEquals(new long[]{4, 5}, response.ids);
        assertEquals("ok", response.message);
    }

    @Test
    public void responseThatIsNotJsonGivesIoException() {
        assertThrows(IOException.class, () -> new FormConverterFactory()
                .createResponseConverter(Response.class)
                .convert(ResponseBody.create(MediaType.parse("text/plain"), "<html>")));
    }
}

/*
 * Provides one shared Gson-based JSON converter through INSTANCE. Its Gson is built once with HTML
 * escaping turned off. It skips fields that are final, transient or static, in both directions,
 * and any field annotated with JsonExclude. fromJson and the per-element conversion in
 * fromJsonArray lock the helper instance, while toJson does not.
 */
package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class JsonHelper {
    public static DefaultJsonHelper INSTANCE = new DefaultJsonHelper();

    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface JsonExclude {}

    public static class DefaultJsonHelper extends JsonHelper {
        Gson gson;

        DefaultJsonHelper() {
            GsonBuilder builder = new GsonBuilder();
            builder.disableHtmlEscaping();
            // This replaces Gson's default set of transient and static, so final fields are
            // neither written nor filled in when reading.
            builder.excludeFieldsWithModifiers(
                    Modifier.FINAL,
                    Modifier.TRANSIENT,
                    Modifier.STATIC
            );
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(JsonExclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return clazz.getAnnotation(JsonExclude.class) != null;
                }
            });
            gson = builder.create();
        }

        public synchronized <T> T fromJson(String string, Class<T> clazz) {
            return gson.fromJson(string, clazz);
        }

        public <T> List<T> fromJsonArray(Reader reader, Class<T> clazz) {
            List<T> list = new ArrayList<>();
            // The whole array is parsed into a tree first and then converted element by element. A
            // top-level value that is not an array throws IllegalStateException.
            JsonArray array = new JsonParser().parse(reader).getAsJsonArray();
            for (JsonElement element : array) {
                synchronized (this) {
                    list.add(gson.fromJson(element, clazz));
                }
            }
            return list;
        }

        public String toJson(Object object) {
            return gson.toJson(object);
        }
    }
}

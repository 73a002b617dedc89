/*
 * Gson adapter for Integer values that uses -1 as the marker for an absent number; any other value
 * passes through unchanged.
 */
package unnamed;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads JSON null as -1 and writes -1 (or null) back as JSON null.
 */
public class NullableIntAdapter extends TypeAdapter<Integer> {
    private static final Integer NULL_VALUE = -1;

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        writeNullableInt(out, value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        return readNullableInt(in);
    }

    public void writeNullableInt(JsonWriter out, Integer value) throws IOException {
        // A Java null is also written as JSON null, so it reads back as -1 rather than null.
        if (value == null || NULL_VALUE.equals(value)) {
            out.nullValue();
        } else {
            out.value(value.intValue());
        }
    }

    public Integer readNullableInt(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return NULL_VALUE;
        } else {
            // Any other token must convert to an int; otherwise nextInt throws.
            return in.nextInt();
        }
    }
}

package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter that hands a response body over as raw bytes (byte[]).
 */
public class BytesConverterFactory extends Converter.Factory {
    public static BytesConverterFactory create() {
        return new BytesConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != byte[].class) {
            return null;
        }
        return new Converter<ResponseBody, byte[]>() {
            @Override
            public byte[] convert(ResponseBody value) throws java.io.IOException {
                return value.bytes();
            }
        };
    }
}

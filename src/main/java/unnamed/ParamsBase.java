/*
 * Turns a subclass instance into a key-to-string map by reflection, for building request
 * parameters. toMap reads the fields declared on the runtime class and on its direct superclass
 * only. It skips null values and uses a MapField name as the key when one is present.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ParamsBase {

    protected ParamsBase() {
    }

    /**
     * Returns an empty map when the runtime class declares no fields, even if its superclass does.
     * Superclass fields are written second, so their value wins on a key clash. Static fields are
     * included because getDeclaredFields returns them. An IllegalAccessException is printed and
     * the partly built map is returned.
     */
    Map<String, Object> toMap() {
        Map<String, Object> map;
        Class<?> clazz = getClass();
        Class<?> superClass = clazz.getSuperclass();
        Field[] fields = clazz.getDeclaredFields();
        Field[] superFields = superClass.getDeclaredFields();
        if (fields == null || fields.length == 0) {
            return Collections.emptyMap();
        }
        map = new HashMap<>();
        try {
            for (Field field : fields) {
                // Required to read private fields of subclasses.
                field.setAccessible(true);
                if (field.get(this) == null) {
                    continue;
                }
                String key;
                MapField mapField = field.getAnnotation(MapField.class);
                if (mapField == null) {
                    key = field.getName();
                } else {
                    key = mapField.name();
                }
                if (field.get(this) != null) {
                    map.put(key, String.valueOf(field.get(this)));
                } else {
                    map.put(key, "null");
                }
            }
            for (Field field : superFields) {
                field.setAccessible(true);
                if (field.get(this) == null) {
                    continue;
                }
                String key;
                MapField mapField = field.getAnnotation(MapField.class);
                if (mapField == null) {
                    key = field.getName();
                } else {
                    key = mapField.name();
                }
                if (field.get(this) != null) {
                    map.put(key, String.valueOf(field.get(this)));
                } else {
                    map.put(key, "null");
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return map;
    }
}

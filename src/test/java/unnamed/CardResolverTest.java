package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Enable and position of a card: the user's value, else the cloud's, else the default; -1 is unset. */
@RunWith(RobolectricTestRunner.class)
public class CardResolverTest {
    private static Map<Integer, Integer> map(int... pairs) {
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void userBeatsCloudBeatsDefaultAndMinusOneIsUnset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        ConfigStore defaults = new ConfigStore(context, "default", gson, false);
        ConfigStore remote = new ConfigStore(context, "remote", gson, true);
        UserConfigStore user = new UserConfigStore(context, "user", gson, true);
        defaults.setEnables(map(1, 1, 2, 1, 3, 0, 4, 1), true);
        defaults.setPositions(map(1, 1, 2, 2, 3, 3, 4, 4), true);
        String cloud = "{\"2\":{\"enable\":0,\"position\":8},\"3\":{\"enable\":null,\"position\":-1},\"4\":{\"enable\":0}}";
        remote.saveConfigs(cloud, remote.parseConfigs(cloud));
        user.setEnablesWithTimestamp(map(4, 1, 3, -1), false);
        user.setPositions(map(2, 6), true);
        CardEnableResolver enable = new CardEnableResolver();
        CardPositionResolver position = new CardPositionResolver();

        assertEquals(1, enable.resolve(defaults, remote, user, 1));
        assertEquals(0, enable.resolve(defaults, remote, user, 2));
        assertEquals(0, enable.resolve(defaults, remote, user, 3));
        assertEquals(1, enable.resolve(defaults, remote, user, 4));
        assertEquals(-1, enable.resolve(defaults, remote, user, 9));
        assertEquals(1, position.resolve(defaults, remote, user, 1));
        assertEquals(6, position.resolve(defaults, remote, user, 2));
        assertEquals(3, position.resolve(defaults, remote, user, 3));
        assertEquals(-1, position.resolve(defaults, remote, user, 9));
    }
}

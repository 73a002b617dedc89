package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's cold start reads the card cache (defaults until the service has sent data), and the
 * host waits for the user's network permission before it binds the service.
 */
@RunWith(RobolectricTestRunner.class)
public class HostCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CacheFacade newCache() {
        return new CacheFacade(new SharedPreferencesStorage(app), new DefaultCacheFallback(), new LogAdapter());
    }

    @Test
    public void coldStartShowsDefaultsThenWhatTheServiceSent() {
        CacheFacade cache = newCache();
        assertArrayEquals(new int[]{1, 2, 3, 5}, cache.getEnabledCards());
        assertEquals(Integer.valueOf(2), cache.getCardPositions().get(3));
        assertEquals("{\"type\":\"2\",\"data\":\"120\"}", cache.getCommand(2));

        Map<Integer, Integer> positions = new HashMap<>();
        positions.put(23, 1);
        positions.put(1, 2);
        cache.updateEnabledCards(new int[]{23, 1});
        cache.updateCardPositions(positions);
        cache.updateData(23, "[{\"battery\":80}]");
        cache.updateEnabledCard(1, false);

        CacheFacade restarted = newCache();
        assertArrayEquals(new int[]{23}, restarted.getEnabledCards());
        assertEquals(positions, restarted.getCardPositions());
        assertEquals("[{\"battery\":80}]", restarted.getData(23));
    }

    @Test
    public void netIsAllowedOnlyAfterTheAllowCall() {
        assertFalse(PermissionChecker.isNetAllowed(app));
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        assertTrue(PermissionChecker.isNetAllowed(app));
    }
}

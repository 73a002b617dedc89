package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.ComponentName;
import android.view.View;

import com.dalrira.cardhostsdk.R;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.CacheFacade;
import unnamed.CardHostProxy;
import unnamed.NetConfig;
import unnamed.PermissionChecker;

/** The host model's jobs: from the registry service to the list of cards. */
public class HostModelTest extends HostTestBase {

    @Test
    public void netRequestFirstThenTheServiceIsBoundOnAllow() throws Exception {
        CardHostProxy.registerHost(app, parent);
        await(() -> parent.findViewById(R.id.net_request_btn) != null || parent.findViewById(R.id.tv_agree) != null);
        pump();
        assertEquals(0, service.get().mCallbacks.getRegisteredCallbackCount());
        assertNull(cardList());

        View allow = parent.findViewById(R.id.net_request_btn) != null
                ? parent.findViewById(R.id.net_request_btn) : parent.findViewById(R.id.tv_agree);
        allow.performClick();
        await(() -> service.get().mCallbacks.getRegisteredCallbackCount() == 1 && cardList() != null);
        assertTrue(PermissionChecker.isNetAllowed(app));
    }

    @Test
    public void serviceDataReachesTheCardListInPositionOrderAndIsCached() throws Exception {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        CardHostProxy.registerHost(app, parent);
        await(() -> service.get().mCallbacks.getRegisteredCallbackCount() == 1 && cardList() != null);
        updateCard(7, "[{\"currentSteps\":1234,\"Step\":0,\"Title\":\"Steps\"}]");
        await(() -> shownCards().contains(7) && shownCards().contains(3));
        assertInPositionOrder(shownCards());
        assertTrue(cache().getData(7).contains("1234"));
    }

    @Test
    public void coldStartShowsTheCachedCardsWithoutTheService() throws Exception {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CardManagerService.class));
        Map<Integer, Integer> positions = new HashMap<>();
        positions.put(7, 1);
        positions.put(3, 2);
        CacheFacade cache = cache();
        cache.updateCardPositions(positions);
        cache.updateEnabledCards(new int[]{3, 7});
        cache.updateData(7, "{\"data\":[{\"currentSteps\":88}],\"title\":\"Steps\"}");
        CardHostProxy.registerHost(app, parent);
        await(() -> shownCards().size() == 2);
        assertEquals(Arrays.asList(7, 3), shownCards());
        assertEquals(0, service.get().mCallbacks.getRegisteredCallbackCount());
    }

    @Test
    public void enterRefreshesAtMostEvery120sAndNotifiesTheProviders() throws Exception {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        CardHostProxy.registerHost(app, parent);
        await(() -> service.get().mCallbacks.getRegisteredCallbackCount() == 1 && cardList() != null);
        settle();
        int before = updateBroadcasts();

        CardHostProxy.notifyHost("enter");
        await(() -> updateBroadcasts() > before && notified().contains("7 enter") && notified().contains("23 enter"));
        settle();
        int afterFirst = updateBroadcasts();

        CardHostProxy.notifyHost("leave");
        CardHostProxy.notifyHost("enter");
        settle();
        assertEquals(afterFirst, updateBroadcasts());

        CardHostProxy.notifyHost("leave");
        shadowMainLooper().idleFor(Duration.ofSeconds(121));
        CardHostProxy.notifyHost("enter");
        await(() -> updateBroadcasts() > afterFirst);
    }

}

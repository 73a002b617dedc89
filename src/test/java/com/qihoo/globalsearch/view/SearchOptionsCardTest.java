package com.qihoo.globalsearch.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qihoo.globalsearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The options card inflates its layout from the resource table and routes each click by view id. */
@RunWith(RobolectricTestRunner.class)
public class SearchOptionsCardTest {

    @Test
    public void inflatesItsLayoutAndRoutesClicksById() {
        SearchOptionsCard card = new SearchOptionsCard(RuntimeEnvironment.getApplication());
        TextView web = card.findViewById(R.id.search_web);
        TextView store = card.findViewById(R.id.search_appstore);
        assertEquals("Search the web", web.getText().toString());

        List<String> calls = new ArrayList<>();
        card.setOptionsListener(new SearchOptionsCard.OptionsListener() {
            @Override public void onSearchWeb() { calls.add("web"); }
            @Override public void onSearchAppStore() { calls.add("store"); }
        });
        store.performClick();
        web.performClick();
        assertEquals(List.of("store", "web"), calls);
    }
}

/*
 * Drives the search screen from the text in a search box. When the trimmed text is empty the
 * launcher page is shown. Otherwise the results page is shown and each keyword is posted as an
 * event on the default EventBus. The IME search action launches the current keyword as a search,
 * and a history click fills the box with its keyword. onCreate starts the monitor, event
 * registration and engine managers that onDestroy releases.
 */
package com.qihoo.globalsearch.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.activity.datamonitor.PackageDataMonitor;
import com.qihoo.globalsearch.view.searchbox.QuickSearchViewEdit;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.GlobalSearchSdk;
import unnamed.LauncherFragment;
import unnamed.SearchResultFragment;
import unnamed.HistoryClickEvent;
import unnamed.SearchKeywordEvent;
import unnamed.SearchEngineManager;
import unnamed.ClickTracker;
import unnamed.AppLauncher;
import unnamed.KeyboardUtils;
import unnamed.LogUtil;
import unnamed.PinyinDictionary;
import unnamed.EventBus;

public class SearchActivity extends BaseSearchActivity {

    /**
     * Trimmed text of the search box, refreshed on every text change and read when the IME search
     * action fires.
     */
    private String keyword = "";
    private FragmentSwitcher fragmentSwitcher;
    private SearchListener searchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling super first applies the base window features before setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_activity_search);
        initSearchBox();

        fragmentSwitcher = new FragmentSwitcher(this);
        fragmentSwitcher.setupFragments();

        // Registration lets onEventMainThread receive HistoryClickEvent, and it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        PackageDataMonitor.register(this);
        SearchEngineManager.getInstance().init(getApplicationContext());
        GlobalSearchSdk.getInstance().init(getApplicationContext());

    }

    private void initSearchBox() {
        searchBox = (QuickSearchViewEdit) findViewById(R.id.view_searchbox);
        searchListener = new SearchListener();
        searchBox.setCancelButtonClickListener(searchListener);
        searchBox.setDelegateTextWatcher(searchListener);
        searchBox.setOnEditorActionListener(searchListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        SearchEngineManager.getInstance().resume();
    }

    // State is intentionally not saved.
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Broadcasts the keyword as a SearchKeywordEvent to whatever subscribers the default bus
     * holds; nothing is returned or awaited.
     */
    private void submitSearch(final String keyword) {
        SearchKeywordEvent event = new SearchKeywordEvent();
        event.setKeyword(keyword);
        EventBus.getDefault().post(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate registered and initialized, and also releases the pinyin dictionary
        // instance.
        PackageDataMonitor.unregister(this);
        EventBus.getDefault().unregister(this);
        PinyinDictionary.getInstance().release();
        SearchEngineManager.getInstance().release();
    }

    public void onEventMainThread(final HistoryClickEvent event) {
        LogUtil.debug("SearchActivity", "search from history =%s", event.getKeyword());
        String keyword = event.getKeyword();
        // A null or empty keyword is ignored, leaving the box unchanged.
        if (TextUtils.isEmpty(keyword)) return;
        searchBox.setText(keyword);
        KeyboardUtils.setSoftInputVisible(searchBox, false);
    }

    /**
     * Unlike submitSearch, which only broadcasts the live keyword, this records a search action
     * and hands the keyword to AppLauncher.
     */
    private void launchSearch(String keyword) {
        ClickTracker.onSearchAction();
        AppLauncher.launchSearch(getApplicationContext(), keyword);
    }

    /**
     * 执行搜索
     */
    class SearchListener implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
        private SearchListener() {
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the search action is consumed; returning false lets other actions get default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(SearchActivity.this);
                launchSearch(keyword);
                return true;
            }
            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole box text is read instead of s so it can be trimmed: typing "  ab " gives
            // "ab", while text of only spaces gives empty and brings back the default page.
            keyword = searchBox.getText().trim();
            if (TextUtils.isEmpty(keyword)) {
                fragmentSwitcher.showDefaultFragment();
            } else {
                // Each non-empty change shows results, reveals the cancel button and posts a new
                // event, so typing "abc" one letter at a time posts three events.
                fragmentSwitcher.showSearchFragment();
                searchBox.setCancelButtonVisibility(View.VISIBLE);
                //调用搜索
                submitSearch(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void onClick(View v) {
            // Cancel hides the keyboard, empties the box and closes the screen.
            KeyboardUtils.hideSoftInput(SearchActivity.this);
            searchBox.setText("");
            finish();
        }
    }

    static class FragmentSwitcher {
        /**
         * A weak reference keeps the switcher from holding the activity alive.
         */
        private final WeakReference<BaseSearchActivity> activityRef;
        private FragmentManager fragmentManager;
        private LauncherFragment defaultFragment;
        private SearchResultFragment searchFragment;

        public FragmentSwitcher(BaseSearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void setupFragments() {
            BaseSearchActivity fragmentActivity = activityRef.get();
            if (fragmentActivity == null) return;

            this.fragmentManager = fragmentActivity.getSupportFragmentManager();
            // Any exception from clearing the list is swallowed so that setup continues.
            try {
                fragmentManager.getFragments().clear();
            } catch (Exception e) {

            }
            defaultFragment = new LauncherFragment();
            searchFragment = new SearchResultFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            //content page
            //keep a reference of fragment
            transaction.add(R.id.fl_page_container, defaultFragment, "default");
            transaction.add(R.id.fl_page_container, searchFragment, "search");
            transaction.hide(searchFragment);
            transaction.show(defaultFragment);
            transaction.commit();
        }

        public void showSearchFragment() {
            switchFragment(searchFragment, "search");
        }

        public void showDefaultFragment() {
            switchFragment(defaultFragment, "default");
        }

        private void switchFragment(Fragment targetFragment, String tag) {
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            List<Fragment> fragments = this.fragmentManager.getFragments();
            // commit runs later, so the list can still be empty just after setupFragments; in that
            // case the target is added without a container and shown.
            if (fragments.isEmpty()) {
                if (targetFragment == null) return;
                ft.add(targetFragment, tag).show(targetFragment).commit();
                return;
            }
            // Shows the fragment whose tag matches and hides every other one: for "search",
            // searchFragment is shown and the "default" fragment is hidden.
            for (Fragment fragment : fragments) {
                if (fragment.getTag().equals(tag)) {
                    ft.show(fragment);
                } else {
                    ft.hide(fragment);
                }
            }
            // This permits the commit even after state has been saved, where commit would throw.
            ft.commitAllowingStateLoss();
        }
    }
}

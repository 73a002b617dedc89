/*
 * Two tappable text rows, web search and app-store search, inflated from a layout and forwarded to
 * one OptionsListener. Clicks are routed by view id, and setOptionsListener must be called first
 * or taps are ignored.
 */
package com.qihoo.globalsearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

public class SearchOptionsCard extends LinearLayout implements View.OnClickListener{
    TextView searchWeb, searchAppStore;
    private OptionsListener optionsListener;

    public SearchOptionsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SearchOptionsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchOptionsCard(Context context) {
        super(context);
        init();
    }

    /**
     * The later setBackgroundResource replaces the color set at the start, so the rounded drawable
     * is the background that shows.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.layout_bg));
        inflate(getContext(), R.layout.search_options, this);
        searchWeb = (TextView) findViewById(R.id.search_web);
        searchAppStore = (TextView) findViewById(R.id.search_appstore);
        searchWeb.setOnClickListener(this);
        searchAppStore.setOnClickListener(this);

        setBackgroundResource(R.drawable.container_corner);
    }

    public void setOptionsListener(OptionsListener listener){
        optionsListener=listener;
    }

    public interface OptionsListener {
        void onSearchWeb();
        void onSearchAppStore();
    }

    /**
     * Only the two ids are handled; any other view, or any click before a listener is set, does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (optionsListener!=null){
            if (v.getId()==R.id.search_web){
                optionsListener.onSearchWeb();
            }else if (v.getId()==R.id.search_appstore){
                optionsListener.onSearchAppStore();
            }
        }
    }
}

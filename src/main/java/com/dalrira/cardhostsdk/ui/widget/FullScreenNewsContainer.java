/*
 * A RelativeLayout that builds a news-list holder and a full-screen controller sharing one
 * NewsHost, then lets callers enter or leave immersive full-screen mode and supply the list
 * adapter. Each touch passed to onInterceptTouchEvent is reported to the controller as action and
 * coordinates, without changing whether this layout intercepts.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalrira.news.newslist.NewsListAdapter;

import unnamed.FullScreenController;
import unnamed.HostObserver;
import unnamed.Logger3;
import unnamed.NewsHost;
import unnamed.NewsListHolder;
import unnamed.NewsListOptions;
import unnamed.NewsListState;

public class FullScreenNewsContainer extends RelativeLayout {

    private NewsListHolder newsListHolder;
    private FullScreenController controller;

    public FullScreenNewsContainer(Context context) {
        super(context);
        init();
    }

    public FullScreenNewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenNewsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FullScreenNewsContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Called by every constructor. Calling it again replaces both the holder and the controller,
     * and the new holder starts without the adapter given to the old one.
     */
    public void init() {
        NewsHost host = new NewsHost();
        newsListHolder = new NewsListHolder(new HostObserver(host), new NewsListOptions(), new NewsListState(), host);

        // 新闻列表控制器
        controller = new FullScreenController(newsListHolder, host);
    }

    /**
     * 进入沉浸全屏模式
     */
    public void enterFullScreen() {
        if (controller != null) {
            controller.enter();
        }
    }

    /**
     * 退出沉浸全屏模式
     */
    public void exitFullScreen() {
        if (controller != null) {
            controller.exit();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger3.debug("FullScreenNewsContainer", "onInterceptTouchEvent: action: " + ev.getAction() + ", x: " + ev.getX() + " y: " + ev.getY());
        if (controller != null) {
            // The raw getAction() value is passed, so for multi-pointer events the pointer index
            // bits stay in it; the coordinates are those of the first pointer.
            controller.onTouch(ev.getAction(), ev.getX(), ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setNewsListAdapter(NewsListAdapter newsAdapter) {
        if (newsListHolder != null) {
            newsListHolder.setAdapter(newsAdapter);
        }
    }
}

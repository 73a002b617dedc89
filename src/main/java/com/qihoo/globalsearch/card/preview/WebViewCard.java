/*
 * A preview card that hosts an MWebView together with a spinning progress image. setData shows the
 * card, shrinks the web view to a placeholder height, starts the spinner and loads the data's URL.
 * The load callback then resizes the card to the reported height and stops the spinner, or, on
 * error, stops the spinner and asks the supporter to remove the card. Height updates from the page
 * also go through resizeWebView while the page loads.
 */
package com.qihoo.globalsearch.card.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

import unnamed.DimenUtils;
import unnamed.LogUtil;
import unnamed.WebCardData;

public class WebViewCard extends AbstractCard<WebCardData> {
  private MWebView webView;
  private ImageView progressView;
  private Animation loadingAnimation;

  public WebViewCard(Context context) { super(context);}

  public WebViewCard(Context context, AttributeSet attrs) { super(context, attrs);}

  public WebViewCard(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr);}

  @Override
  public void initView() {
    super.initView();
    setOrientation(LinearLayout.VERTICAL);
    inflate(getContext(), R.layout.g_card_preview, this);
    webView = (MWebView) findViewById(R.id.m_webview);
    webView.setOnSizeChangeListener(new MWebView.SizeChangeListener() {
      @Override
      public void onHeightChanged(int height) {
        if (webView == null) {
          return;
        }
        // Height changes from page messages are applied with the web view's current width, which
        // resizeWebView does not use.
        resizeWebView(webView, webView.getWidth(), height);
      }
    });
    progressView = (ImageView) findViewById(R.id.progress);
    loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
    titleRight.setVisibility(GONE);
  }

  @Override
  public void setData(int location, WebCardData data) {
    titleLeft.setText(R.string.preview);

    setLocation(location);
    setDataId(data.getId());

    if (getVisibility() != VISIBLE) {
      setVisibility(VISIBLE);
    }
    webView.setVisibility(View.VISIBLE);
    // resizeWebView treats the placeholder height of 100 as dp.
    resizeWebView(webView, ViewGroup.LayoutParams.MATCH_PARENT, 100);

    progressView.setVisibility(VISIBLE);
    progressView.startAnimation(loadingAnimation);

    webView.loadUrl(data.getUrl(), new MWebView.LoadCallback() {
      @Override
      public void onLoadStart() {
        if (webView == null) {
          return;
        }
        // Clears any height left over from the previous page, so the finish falls back to 350
        // unless the new page sends its own setHeight.
        webView.resetHeight();
      }

      @Override
      public void onLoadFinished(int w, int h) {
        LogUtil.debug("WebCard","onLoadFinished width =%s, height=%s", w, h);
        setVisibility(VISIBLE);
        resizeWebView(webView, w, h);
        progressView.setVisibility(GONE);
        progressView.clearAnimation();
        if (webView != null) {
          webView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onLoadError(Exception e) {
        LogUtil.error("WebCard","onLoadError", e);
        e.printStackTrace();
        progressView.setVisibility(GONE);
        progressView.clearAnimation();
        if (supporter != null) supporter.onCardCleared(WebViewCard.this);
      }
    });
  }

  /**
   * Given a height in dp, the web view gets half of defaultHeight plus that height in pixels, and
   * the card gets all of defaultHeight plus the same amount; with defaultHeight 80 and 100dp at
   * density 2, that gives 240 for the view and 280 for the card. A height of zero or below leaves
   * the web view alone but still sets the card, and width is ignored.
   */
  private void resizeWebView(ViewGroup webView, int width, int height) {
    if (webView == null) {
      return;
    }
    if (height > 0) {
      ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
      layoutParams.height = defaultHeight / 2 + DimenUtils.dpToPx(getContext(), height);
      webView.setLayoutParams(layoutParams);
    }
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    if (layoutParams != null) {
      layoutParams.height = defaultHeight + DimenUtils.dpToPx(getContext(), height);
      setLayoutParams(layoutParams);
    }

    webView.invalidate();
  }

  @Override
  public void onDestroy() {
    removeAllViews();
    // webView is nulled after it is destroyed, and the load and height callbacks check it for null
    // before using it.
    webView.onDestroy();
    webView = null;
    LogUtil.warn("WebCard","onDestroy, webview ==null", webView == null);
  }
}

/*
 * Runs a looping banner carousel of OperateData items with a row of dot indicators, and sends an
 * ImageShow analytics event for each banner shown. Page 0 mirrors the last item and page size+1
 * mirrors the first, so currentPosition is 1-based and dot index is currentPosition − 1.
 * setDataWithAdvance loads a list and picks the starting page, the page-change listener tracks
 * swipes, and updateIndicator marks the dot and reports the item while the card is entered.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.ui.widget.BannerViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OperateHolder extends BaseCardHolder2 {
    private BannerViewPager viewPager;
    private BannerPagerAdapter adapter;
    private CardModel.HostListener enterListener;
    /**
     * A 1-based index into datas for the item on screen; it is -1 until the first data arrives.
     */
    private int currentPosition = -1;
    /**
     * Created on the first setData call and then cleared and refilled in place, so the same list
     * object is passed to the adapter each time.
     */
    private List<OperateData> datas = null;

    private ImageView selectedIndicator = null;
    private LinearLayout indicatorLayout;
    /**
     * Static, so it is shared by every OperateHolder. In this file it is only read and clamped: 0
     * or -1 resets the carousel to item 1, and values above 5 are cut to 5 after each refresh.
     */
    public static int refreshCount = -1;

    public OperateHolder(View root, Object item) {
        super(root, item);
        indicatorLayout = (LinearLayout) root.findViewById(R.id.indicatorLlyt);
        initViewPager(root);
    }

    public static OperateHolder create(LayoutInflater inflater, int res,
                                       CardContainer2 parent, Object item) {
        View root = inflate(inflater, res, parent.container);
        if (root != null) {
            Logger3.d("OperateHolder", "createHolder");
            OperateHolder holder = new OperateHolder(root, item);
            parent.addHolder(holder);
            return holder;
        }

        return null;
    }

    public synchronized void setData(List<OperateData> list) {
        setDataWithAdvance(list, true);
    }

    public synchronized void setDataWithAdvance(List<OperateData> list, boolean needAdvance) {
        Logger3.d("OperateHolder", "setVpData list = " + list + ", currentPosition = " + currentPosition);
        if (datas == null) {
            datas = new ArrayList<OperateData>();
        }

        // The caller's items are copied into datas, so later changes to the caller's list do not
        // reach the carousel. list must not be null.
        datas.clear();
        datas.addAll(list);
        Logger3.d("OperateHolder", "datas.size = " + datas.size() + ", currentPosition = " + currentPosition
                + ", refreshCount = " + refreshCount);
        viewPager.setDataSize(datas.size());
        if (datas.size() > 1) {
            viewPager.setOffscreenPageLimit(datas.size() - 1);
        } else {
            viewPager.setOffscreenPageLimit(1);
        }
        adapter.setData(this.datas);
        // Dots are rebuilt for the new size before a page is chosen, because updateIndicator at
        // the end indexes into them.
        addIndicators();
        if (datas.size() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            // Page choice: refreshCount 0 or -1, or no earlier position, starts at item 1.
            // Otherwise the old position moves on by one when needAdvance is set and wraps past
            // the end. For example, with 3 items, position 3 becomes 4 and wraps to 1; if the list
            // shrank to 2 while on 3, it wraps to 1 even without advancing.
            if (refreshCount == 0 || refreshCount == -1) {
                currentPosition = 1;
            } else {
                if (currentPosition == -1) {
                    currentPosition = 1;
                } else {
                    if (needAdvance) {
                        ++currentPosition;
                    }
                    if (currentPosition > datas.size()) {
                        currentPosition = 1;
                    }
                }
            }
            // The 1-based value is used directly as the page index, which lands on the real page
            // because page 0 is the leading mirror.
            viewPager.setCurrentItem(currentPosition);
        } else {
            // With a single item there is no indicator, and currentPosition points at that item.
            indicatorLayout.setVisibility(View.GONE);
            if (datas.size() == 1) {
                currentPosition = 1;
            }
        }
        Logger3.d("OperateHolder", "setVpData -------------------------------------------------------------currentPosition = " + currentPosition);
        if (refreshCount > 5) {
            refreshCount = 5;
        }
        registerEnterListener();
        // Marks the dot for the chosen item; while the card is entered this also sends its
        // ImageShow event.
        updateIndicator(currentPosition - 1);
    }

    /**
     * 注册上报的监听
     */
    private void registerEnterListener() {
        Logger3.d("OperateHolder", "mEnterEventListener = " + enterListener);
        // Built once per holder. Each time the card is entered it reports the banner currently
        // showing, so returning to the card reports it again.
        if (enterListener == null) {
            enterListener = new CardModel.HostListener() {
                @Override
                public void onEnter() {
                    try {
                        if (datas == null || datas.size() <= 0) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    OperateData entity = null;
                    try {
                        // Converts the 1-based position to a list index. An out-of-range value
                        // ends in the catch below and is only logged.
                        entity = datas.get(currentPosition - 1);
                        Logger3.d("OperateHolder", "It's enter. <<<Report ImageShow>>>: currentPosition = " + currentPosition
                                + ", entity.operate_id = " + entity.operateId);
                        View view = adapter.getCachedView(currentPosition - 1);
                        // A true return from the item's onItemLongClick, given the 1-based
                        // position and the adapter's cached view, suppresses the generic ImageShow
                        // report.
                        if (!entity.onItemLongClick(currentPosition, view)) {
                            reportImageShow(entity.position, entity.operateId, entity.provider);
                        }
                    } catch (Exception e) {
                        Logger3.e("OperateHolder", "datas = " + datas
                                + ", currentPosition = " + currentPosition
                                + ", entity = " + entity);
                    }
                }

                @Override
                public void onLeave() {

                }
            };
            CardModel.getInstance().addListener(enterListener);
            // Listens only while the banner is on the window, so a holder its card drops is let go.
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    CardModel.getInstance().addListener(enterListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    CardModel.getInstance().removeListener(enterListener);
                }
            });
        }
    }

    /**
     * add 所有的指示器
     */
    public void addIndicators() {
        // An empty or null list leaves the row untouched. Otherwise the row is cleared and one
        // normal-state dot is added per item, so dot i matches datas[i].
        if (datas != null && datas.size() > 0 && indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            for (int i = 0; i < datas.size(); i++) {
                ImageView imageView = new ImageView(indicatorLayout.getContext());
                //父布局是线性布局，所以这里使用线性布局的布局参数
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParam.setMargins(4, 0, 4, 0);
                imageView.setLayoutParams(imageParam);
                imageView.setImageResource(R.drawable.indicator_normal);
                indicatorLayout.addView(imageView);
                Logger3.d("OperateHolder", "addIndicator i = " + i);
            }
        }
    }

    /**
     * 设置指定位置的指示器
     *
     * @param i 指定的位置
     */
    private void updateIndicator(int i) {
        // The previously selected dot is reset before dot i is selected, so at most one dot shows
        // the selected drawable. Before any data, currentPosition -1 gives i = -2 and the method
        // returns early.
        Logger3.d("OperateHolder", "setIndicator index = " + i);
        try {
            if (indicatorLayout == null
                    || indicatorLayout.getChildCount() <= 0
                    || i < 0) {
                return;
            }

            if (selectedIndicator != null) {
                selectedIndicator.setImageResource(R.drawable.indicator_normal);
            }
            selectedIndicator = (ImageView) indicatorLayout.getChildAt(i);
            if (selectedIndicator != null) {
                selectedIndicator.setImageResource(R.drawable.indicator_select);
                // Reports only while CardModel reports the card as entered, so swipes while off
                // screen are not logged; the enter listener covers the report on entry.
                if (CardModel.getInstance().isEntered()) {
                    Logger3.d("OperateHolder", "setIndicator <<<Report ImageShow>>>: currentPosition = " + currentPosition
                            + ", datas.get(index).operate_id = " + datas.get(i).operateId);

                    View view = adapter.getCachedView(i);
                    if (!datas.get(i).onItemLongClick(i + 1, view)) {
                        reportImageShow(datas.get(i).position, datas.get(i).operateId, datas.get(i).provider);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OperateHolder", "indicatorLlyt.getChildCount = " + (indicatorLayout == null ? 0 : indicatorLayout.getChildCount())
                    + ", currentPosition = " + currentPosition + ", datas.size = " + (datas == null ? 0 : datas.size()) + ", index = " + i);
        }

    }

    /**
     * Posts the event to CardThreadPool, adding Provider only when it is non-empty. The arguments
     * are captured at call time, so a later swipe cannot change what this event reports.
     */
    private void reportImageShow(int position, int operateId, String provider) {
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Position", position);
                map.put("Operate_id", operateId);
                if (!TextUtils.isEmpty(provider)) {
                    map.put("Provider", provider);
                }
                Analytics.onEvent(HostUtils.getAppContext(), "ImageShow", map);
            }
        });
    }

    private void initViewPager(View root) {
        viewPager = (BannerViewPager) root.findViewById(R.id.operateVp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // With 3 items the pages are 0 to 4: page 0 maps to item 3, page 4 maps to item 1,
                // and pages 1 to 3 map to themselves.
                if (position == 0) {
                    //首尾两页用于循环，分别对应最后一项和第一项
                    currentPosition = datas.size();
                } else if (position == datas.size() + 1) {
                    currentPosition = 1;
                } else {
                    currentPosition = position;
                }
                // Both mirror pages are skipped here. Once scrolling settles, the jump to the
                // matching real page selects it again and updates the indicator then.
                if (datas != null && datas.size() > 1 && position != 0 && position != datas.size() + 1) {
                    updateIndicator(currentPosition - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When a swipe settles, an unanimated jump to currentPosition moves off a mirror
                // page; swiping from item 3 onto page 4 jumps to page 1. On a real page the jump
                // targets the page already shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    Logger3.d("OperateHolder", "onPageScrollStateChanged currentPosition = " + currentPosition + ", datas.size = " + datas.size());
                    viewPager.setCurrentItem(currentPosition, false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        adapter = new BannerPagerAdapter(viewPager.getContext());
        adapter.setOnPositionChangedListener(new BannerPagerAdapter.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
            }
        });
        viewPager.setAdapter(adapter);
    }
}

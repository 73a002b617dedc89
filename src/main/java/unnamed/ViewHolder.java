/*
 * Base row holder. Construction inflates the layout (or takes a given view), stores the type and
 * immediately calls findViews; bind then records the FeedData before handing it to bindData.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.news.model.FeedData;

/**
 * 基于BaseHolder2，扩展一些辅助信息接口
 */

abstract class ViewHolder extends BaseHolder2 {
    protected Context context;
    protected FeedData data;
    private int type = 1;

    ViewHolder(View itemView, int type) {
        super(itemView);
        this.type = type;
        initViews();
    }

    ViewHolder(Context context, int resId, ViewGroup parent, int type) {
        this(LayoutInflater.from(context).inflate(resId, parent, false), type);
        // context is assigned only after this(...) returns, so it is still null while findViews
        // runs during construction, and it stays null for the View-based constructor.
        this.context = context;
    }

    private void initViews() {
        findViews(itemView);
    }

    void bind(FeedData feedData, int position, boolean prefetch, StyleConfig styleConfig) {
        // data is stored before bindData runs, so subclasses can read the field while binding.
        this.data = feedData;
        bindData(feedData, position, prefetch, styleConfig);
    }

    /**
     * 查找视图控件
     *
     * @param itemView 用以遍历View树找到控件实例
     */
    abstract void findViews(View itemView);

    /**
     * 绑定数据到视图
     *
     * @param data 用来绑定到视图的数据
     */
    abstract void bindData(FeedData data, int position, boolean prefetch, StyleConfig styleConfig);

    @Override
    public String toString() {
        return "ToolsViewHolder";
    }
}

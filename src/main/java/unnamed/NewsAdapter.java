package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the hot news card: the hot words, PAGE_SIZE at a time; refresh shows the next ones
 * (after the last, the first again). A tap on a row hands its word to the listener.
 */
public class NewsAdapter extends BaseAdapter {
    public static final int PAGE_SIZE = 5;

    private final Context context;
    private final OnHotWordClickListener listener;
    private List<String> words = new ArrayList<>();
    private int start;

    public NewsAdapter(Context context, OnHotWordClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<String> words) {
        this.words = words != null ? words : new ArrayList<String>();
        start = 0;
    }

    public void refresh() {
        start += PAGE_SIZE;
        if (start >= words.size()) {
            start = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Math.min(PAGE_SIZE, words.size() - start);
    }

    @Override
    public String getItem(int position) {
        return words.get(start + position);
    }

    @Override
    public long getItemId(int position) {
        return start + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int padding = DimenUtils.dpToPx(context, 10);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setTextColor(0xFF212121);
        }
        final String word = getItem(position);
        row.setText(word);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHotWordClicked(word);
            }
        });
        return row;
    }

    public interface OnHotWordClickListener {
        void onHotWordClicked(String keyword);
    }
}

package unnamed;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Base of the news list's pager adapter: a PagerAdapter whose pages are plain views.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {
}

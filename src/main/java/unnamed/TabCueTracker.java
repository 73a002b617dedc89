/*
 * Tracks cues by type, each tied to a tab position, a delay and an expiry time, and reports to
 * EventReporter when SmartTabLayout accepts a cue change. addCue registers a type and refreshCue
 * moves its expiry forward. reportCues passes true for due cues on other tabs, and showCueIfReady
 * passes false for one type.
 */
package unnamed;

import com.dalrira.news.utils.EventReporter;
import com.dalrira.news.view.widget.smarttab.SmartTabLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * tab标记管理
 */
public class TabCueTracker {

    /**
     * Keyed by cue type; adding a type again replaces its entry and resets its expiry to 0.
     */
    private Map<String, CueEntry> cueStates = new HashMap<>();

    /**
     * Sent with every report; null until setReporterId is called.
     */
    private String reporterId;

    public void setReporterId(String reporterId) {
        this.reporterId = reporterId;
    }

    /**
     * 刷新该标记的过期时间
     *
     * @param cueType 标记
     */
    public void refreshCue(String cueType, long currentTimeMillis) {
        // Unknown types are ignored; e.g. delay 5000 refreshed at 1000 gives expireTime 6000.
        CueEntry cueEntry = cueStates.get(cueType);
        if (cueEntry != null) {
            cueEntry.expireTime = currentTimeMillis + cueEntry.delay;
        }
    }

    /**
     * 以false通知该标记对应的tab，成功时上报
     *
     * @param cueType        标记
     * @param smartTabLayout smartTabLayout
     */
    public void showCueIfReady(String cueType, SmartTabLayout smartTabLayout) {
        CueEntry cueEntry = cueStates.get(cueType);
        // The click event is reported only when notifyTabCue returns true.
        if (cueEntry != null && smartTabLayout.notifyTabCue(false, cueEntry.tabPosition)) {
            EventReporter.getInstance().reportRedPointClick(reporterId, cueType, cueEntry.tabPosition);
        }
    }

    public void clear() {
        cueStates.clear();
    }

    public void addCue(String cueType, long delay, int tabPosition) {
        CueEntry cueEntry = new CueEntry();
        cueEntry.delay = delay;
        cueEntry.tabPosition = tabPosition;
        cueStates.put(cueType, cueEntry);
    }

    public void reportCues(int tabPosition, SmartTabLayout smartTabLayout) {

        for (Map.Entry<String, CueEntry> entry : cueStates.entrySet()) {
            String key = entry.getKey();
            CueEntry value = entry.getValue();
            // Skips the tab at tabPosition and any entry whose expiry is still ahead, e.g.
            // expireTime 6000 qualifies from time 6000 on; a show event follows only when
            // notifyTabCue returns true.
            if (value.tabPosition != tabPosition &&
                    value.expireTime <= System.currentTimeMillis() &&
                    smartTabLayout.notifyTabCue(true, value.tabPosition)) {
                EventReporter.getInstance().reportRedPointShow(reporterId, key, value.tabPosition);
            }
        }
    }

    static class CueEntry {
        /**
         * Stays 0 until refreshCue sets it, so a new cue is due at once.
         */
        private long expireTime = 0L;
        private long delay = 0L;
        private int tabPosition;

        private CueEntry() {
        }
    }
}

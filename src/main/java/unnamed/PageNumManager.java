/*
 * Keeps, for each channel category, the page number to request when paging forward and backward,
 * plus the category that was updated last. getState creates a PageState on first use for any
 * non-null category. updatePageNum marks one direction as pending, and the next getPageNum for
 * that direction consumes the mark by moving its counter one step before returning it. A single
 * instance holds the shared map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于保存每次打开频道的刷新页数
 */
public class PageNumManager {

    private static volatile PageNumManager instance;
    private Map<String, PageState> pageStates = new HashMap<>();
    private String lastCat;

    private PageNumManager() {
    }

    /**
     * Double-checked locking on the volatile field lets at most one instance be published.
     */
    public static PageNumManager getInstance() {
        if (instance == null) {
            synchronized (PageNumManager.class) {
                if (instance == null) {
                    instance = new PageNumManager();
                }
            }
        }
        return instance;
    }

    public int getLastPageNum() {
        PageState state = getState(lastCat);
        // Before any updatePageNum call, lastCat is null, so getState returns null and the result
        // is 1.
        int num = (state != null ? state.pageNum : 1);
        Logger3.debug("AppGlobal", "lastPageNum mLastCat=%s, " +
                "pageNum=%d", lastCat, num);
        return num;
    }

    public void updatePageNum(String cat, int operation) {
        Logger3.debug("AppGlobal", "updatePageNum cat=%s, " +
                "operation=%d", cat, operation);
        // lastCat is recorded even when cat is null, so getLastPageNum then falls back to 1.
        lastCat = cat;
        PageState state = getState(cat);
        if (state == null) {
            return;
        }
        if (operation == 2) {
            state.nextPending = true;
        }
        if (operation == 1) {
            state.prevPending = true;
        }
    }

    /**
     * Operation 2 uses the forward counter; any other value uses the backward one. Example on a
     * fresh state: updatePageNum(cat, 2) then getPageNum(cat, 2) moves nextPage from 1 to 2 and
     * returns 2, and a second getPageNum(cat, 2) without another update returns 2 again. A null
     * cat returns 1 and creates nothing.
     */
    public int getPageNum(String cat, int operation) {
        int num;
        PageState state = getState(cat);
        if (state == null) {
            num = 1;
        } else {
            if (operation == 2) {
                if (state.nextPending) {
                    state.nextPage++;
                    state.nextPending = false;
                }
                state.pageNum = state.nextPage;
            } else {
                if (state.prevPending) {
                    state.prevPage--;
                    state.prevPending = false;
                }
                state.pageNum = state.prevPage;
            }
            num = state.pageNum;
        }
        Logger3.debug("AppGlobal", "getPageNum cat=%s, " +
                "operation=%d, pageNum=%d", cat, operation, num);
        return num;
    }

    /**
     * Package-private so the news factory can reach a state and reset it; a missing entry is
     * created and stored, and only a null cat gives null.
     */
    PageState getState(String cat) {
        if (cat == null) {
            return null;
        }
        PageState pageState = pageStates.get(cat);
        if (pageState == null) {
            pageState = new PageState();
            pageStates.put(cat, pageState);
        }
        return pageState;
    }

    static class PageState {

        int pageNum;
        int nextPage = 1;
        int prevPage = -1;
        boolean nextPending;
        boolean prevPending;

        void reset() {
            Logger3.debug("AppGlobal", "page reset");
            pageNum = 0;
            nextPage = 1;
            prevPage = -1;
            nextPending = false;
            prevPending = false;
        }
    }
}

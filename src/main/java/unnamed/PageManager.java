/*
 * Keeps per-category paging state in a lazily created singleton. updateOperation marks a pending
 * forward (2) or backward (1) step for a category. The next getPageNum call in the same direction
 * applies that step once and returns the page. A category gets a fresh state on first lookup,
 * while a null category has none and always yields page 1.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class PageManager
{
    private Map<String,PageState> pageStates = new HashMap<String,PageState>();
    private String currentCategory;

    private PageManager()
    {

    }

    private static volatile PageManager instance = null;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PageManager getInstance()
    {
        if (instance == null)
        {
            synchronized (PageManager.class)
            {
                if (instance == null)
                {
                    instance = new PageManager();
                }
            }
        }
        return instance;
    }
    
    public void updateOperation(String cat, int operation)
    {
        AppLogger.debug("AppGlobal", "updatePageNum cat=%s, operation=%d", cat, operation);
        
        currentCategory = cat;
        PageState state = this.getPageState(cat);
        if( state == null ) {
            return ;
        }
        
        // Only flags are set here and the counters move on the next getPageNum, so repeated calls
        // before then add just one step.
        if(operation == 2/*nextPage*/)
        {
            state.pendingIncrement = true;
        } 
        
        if(operation == 1/*prevPage*/ )
        {
            state.pendingDecrement = true;
        }
    }
    
    public int getPageNum(String cat, int operation)
    {
        PageState state = this.getPageState(cat);
        int ret = 1;
        if( state == null ) {
            ret = 1;
        } else {
            // Example: on a new state, updateOperation(cat, 2) then getPageNum(cat, 2) gives 2,
            // and without the update it gives 1; any other operation walks the separate backward
            // counter, -1, -2 and so on.
            if( operation == 2 ) {
                if( state.pendingIncrement ) {
                    ++state.nextPage;
                    state.pendingIncrement = false;
                }
                state.pageNum = state.nextPage;
            } else {
                if( state.pendingDecrement ) {
                    --state.prevPage;
                    state.pendingDecrement = false;
                }
                state.pageNum = state.prevPage;
            }
            
            ret = state.pageNum;
        }
        
        AppLogger.debug("AppGlobal", "getPageNum cat=%s, operation=%d, pageNum=%d", cat, operation, ret);
        
        return ret;
    }
    
    PageState getPageState(String cat)
    {
        if( cat == null ) {
            return null;
        }
        PageState state = pageStates.get(cat);
        if( state == null ) {
            state = new PageState();
            pageStates.put(cat,state);
        }
        return state;
    }
    
    static class PageState
    {
        int pageNum;
        int nextPage = 1;
        int prevPage = -1;
        
        boolean pendingIncrement;
        boolean pendingDecrement;
        
        void reset()
        {
            AppLogger.debug("AppGlobal", "page reset");
            
            pageNum = 0;
            nextPage = 1;
            prevPage = -1;
            
            pendingIncrement = false;
            pendingDecrement = false;
        }
    }
}

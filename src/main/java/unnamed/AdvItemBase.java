/*
 * Base for ad-driven card items: subclasses implement applyToView, and bindData is an empty hook
 * to override.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

abstract class AdvItemBase extends CardData {

    protected AdvItemBase(CardDataSet manager) {
        super(manager);
    }

    abstract void applyToView();

    void bindData(SparseArray<Object> cache, String origin, List<String> mids) {
    }
}

/*
 * Keeps weak references to the three most recently registered Cleanable instances and calls hide()
 * on older ones. register, under the class lock, drops cleared references and any earlier entry
 * for the same instance, appends the new one, then trims from the oldest end.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MemoryCleaner2 {

    /**
     * 以弱引用持有的可清理实例，最多保留3个
     */
    private static final List<WeakReference<Cleanable>> cleanables = new ArrayList<>();

    public static void register(Cleanable cleanable) {
        synchronized (MemoryCleaner2.class) {
            List<WeakReference<Cleanable>> released = null;
            for (WeakReference<Cleanable> wr : cleanables) {
                Cleanable wrc = wr.get();
                // Registering an instance again moves it to the newest position instead of listing
                // it twice.
                if(wrc == null || wrc == cleanable) {
                    if(released == null) {
                        released = new ArrayList<>();
                    }
                    released.add(wr);
                }
            }
            if(CollectionUtils.isNotEmpty(released)) {
                cleanables.removeAll(released);
            }

            cleanables.add(new WeakReference<>(cleanable));
            Logger3.d("MemoryCleaner", "cleanable list count: " + cleanables.size());

            trimCleanables();
        }
    }

    // 超出3个时移除最早注册的实例并调用其hide()
    private static void trimCleanables() {
        // register leaves at most three entries before each add, so diff is at most 1; e.g. A, B,
        // C, D leaves B, C, D and calls A.hide().
        if(cleanables.size() > 3) {
            List<WeakReference<Cleanable>> released = new ArrayList<>();
            int diff = cleanables.size() - 3;
            for (int i = 0; i < diff; i++) {
                released.add(cleanables.get(i));
            }

            cleanables.removeAll(released);

            // hide() runs with the class lock still held, and only for instances not yet
            // collected.
            for (WeakReference<Cleanable> reference : released) {
                Cleanable c = reference.get();
                if(c != null) {
                    c.hide();
                }
            }
        }
    }

    public interface Cleanable {
        void hide();
    }
}

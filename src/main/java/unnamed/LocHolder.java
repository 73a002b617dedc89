package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocHolder {
    private Map<Integer, Integer> map = new HashMap();

    public synchronized boolean putAll(Map source) {
        if (source == null) {
            return false;
        }
        try {
            for (Map.Entry entry : (Set<Map.Entry>) source.entrySet()) {
                put(((Integer) entry.getKey()).intValue(), ((Integer) entry.getValue()).intValue());
            }
            return true;
        } catch (Exception e) {
            if (Logger3.isErrorEnabled()) {
                Logger3.error("LocHolder", "exception: " + e.toString());
            }
            return false;
        }
    }

    public synchronized void put(int key, int value) {
        this.map.put(Integer.valueOf(key), Integer.valueOf(value));
    }

    public synchronized boolean contains(int key) {
        return this.map.containsKey(Integer.valueOf(key));
    }

    public Map<Integer, Integer> getMap() {
        HashMap hashMap;
        synchronized (this) {
            hashMap = new HashMap();
            for (Map.Entry entry : this.map.entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return hashMap;
    }
}

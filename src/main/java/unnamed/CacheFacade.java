/*
 * Persists card settings as strings through a CacheStorage and supplies defaults from a
 * CacheFallback when nothing is stored. Commands and data live under per-id keys, "command_" or
 * "data_" plus the id. Card positions are kept under "position" as a JSON object of id to
 * position, and enabled card ids under "status" as a JSON array. Reads treat an empty stored
 * string as absent and return the fallback's value instead. Stored JSON that fails to parse is
 * logged, and the read keeps what was parsed before the error, or returns an empty array for the
 * enabled ids.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheFacade {

    CacheStorage storage;
    CacheFallback fallback;

    private final Logger2 logger;

    public CacheFacade(CacheStorage storage, CacheFallback fallback, Logger2 logger) {
        // fallback may be null here; it is only dereferenced when a read finds nothing stored.
        if (storage == null || logger == null) {
            throw new IllegalArgumentException();
        }
        this.storage = storage;
        this.fallback = fallback;
        this.logger = logger;
    }

    public void updateCommand(int id, String command) {
        logger.debug("CacheFacade", String.format("updateCommand, type: %d, data: %s", id, command));
        storage.putString("command_" + id, command);
    }

    public String getCommand(int id) {
        logger.debug("CacheFacade", String.format("getCommand, type: %d", id));
        String command = storage.getString("command_" + id, "");
        if (command == null || command.length() == 0) {
            // An empty stored command is replaced by the fallback's getDefaultData for the same
            // id.
            return fallback.getDefaultData(id);
        }

        return command;
    }

    public void updateData(int id, String data) {
        logger.debug("CacheFacade", String.format("updateData, id: %d, data: %s", id, data));
        storage.putString("data_" + id, data);
    }

    public String getData(int id) {
        String data = storage.getString("data_" + id, "");
        if (data == null || data.length() == 0) {
            // An empty stored data string is replaced by the fallback's getDefaultCommand for the
            // same id.
            data = fallback.getDefaultCommand(id);
        }
        logger.debug("CacheFacade", String.format("getData, id: %d, data: %s", id, data));
        return data;
    }

    public void updateCardPositions(Map<Integer, Integer> positions) {
        logger.debug("CacheFacade", String.format("updateCardPositions, positions: %s", formatMap(positions)));
        // Builds the JSON by hand with quoted keys, e.g. {1=1, 3=2} becomes {"1":1,"3":2}; the
        // map's iteration order decides the entry order.
        StringBuilder stringBuilder = new StringBuilder("{");
        for (Map.Entry entry: positions.entrySet()) {
            stringBuilder.append("\"");
            stringBuilder.append(entry.getKey());
            stringBuilder.append("\"");
            stringBuilder.append(":");
            stringBuilder.append(entry.getValue());
            stringBuilder.append(",");
        }

        // Only a trailing comma is stripped, so an empty map is saved as {}.
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        stringBuilder.append("}");
        storage.putString("position", stringBuilder.toString());
    }

    public Map getCardPositions() {
        String positionString = storage.getString("position", "");
        if (positionString.length() == 0) {
            logger.debug("CacheFacade", String.format("getCardPositions, no stored value, return default value"));
            return fallback.getDefaultCardPositions();
        }

        Map map = new HashMap();
        try {
            JSONObject object = new JSONObject(positionString);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                // Keys come back as Integer and values through getInt; a parse error partway
                // through keeps the entries already added.
                map.put(Integer.valueOf(keyStr), object.getInt(keyStr));
            }
        } catch (JSONException e) {
            logger.error("CacheFacade", "", e);
        }

        logger.debug("CacheFacade", String.format("getCardPositions, positions: %s", formatMap(map)));
        return map;
    }

    public void updateEnabledCard(int id, boolean enable) {
        logger.debug("CacheFacade", String.format("getCardPositions, id: %d, enable: %b", id, enable));
        // Starts from "[]" rather than the fallback ids, so the first toggle on an empty store
        // saves only that id, and later getEnabledCards calls no longer use the defaults.
        String status = storage.getString("status", "[]");
        // The TreeSet drops duplicates and sorts, e.g. stored [5,1] with id 3 enabled is saved as
        // [1,3,5]; removing an absent id changes nothing.
        SortedSet ids = new TreeSet();

        try {
            JSONArray idArray = new JSONArray(status);
            int size = idArray.length();
            for (int i = 0; i < size; i++) {
                ids.add(Integer.valueOf(idArray.getInt(i)));
            }
        } catch (JSONException e) {
            logger.error("CacheFacade", "", e);
        }

        if (enable) {
            ids.add(Integer.valueOf(id));
        } else {
            ids.remove(Integer.valueOf(id));
        }

        Iterator iterator = ids.iterator();
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        while (iterator.hasNext()) {
            builder.append(((Integer)iterator.next()).intValue());
            builder.append(",");
        }
        // Drops the last comma only when an id was written, so an empty set is saved as [].
        if (ids.size() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");

        storage.putString("status", builder.toString());
    }

    public String formatMap(Map<?, ?> map) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            stringBuilder.append(entry.getKey()).append(" = ").append(entry.getValue());
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        // Produces e.g. {1 = 1, 3 = 2} for the log lines.
        return "{" + stringBuilder.toString() + "}";
    }

    /**
     * Overwrites the list in the given order and keeps duplicates, e.g. {5,1,5} becomes [5,1,5];
     * an empty array stores [], which reads back as no cards rather than the defaults.
     */
    public void updateEnabledCards(int[] cardIds) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < cardIds.length; i++) {
            builder.append(cardIds[i]).append(",");
        }

        if (cardIds.length > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        builder.append("]");

        storage.putString("status", builder.toString());
    }

    public int[] getEnabledCards() {
        String status = storage.getString("status", "");
        // Only a missing or empty value uses the fallback; a stored [] yields an empty array.
        if (status.length() == 0) {
            return fallback.getDefaultCardIds();
        }

        try {
            JSONArray jsonArray = new JSONArray(status);
            int[] cards = new int[jsonArray.length()];
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                cards[i] = jsonArray.getInt(i);
            }

            logger.debug("CacheFacade", String.format("getEnabledCard: %s", Arrays.toString(cards)));
            return cards;
        } catch (JSONException e) {
            logger.error("CacheFacade", "", e);
        }
        // Reached only when the stored text does not parse as a JSON array of ints.
        return new int[0];
    }
}

package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped generic wrapper pairing a "type" string with a "data" list of T elements.
 */
public class TypedList<T> {

    @SerializedName("type")
    private String type;

    @SerializedName("data")
    private List<T> data;

    public String getType() {
        return type;
    }

    public List<T> getData() {
        return data;
    }
}

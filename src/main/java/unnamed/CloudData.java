/*
 * Gson root object for the cloud JSON, holding the "config" block as an AutoScrollConfig and the
 * "list" array as AppShow entries. Either field is null when its key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudData {
    @SerializedName("config")
    private AutoScrollConfig config;
    @SerializedName("list")
    private List<AppShow> list;

    public AutoScrollConfig getConfig() {
        return config;
    }

    public void setConfig(AutoScrollConfig config) {
        this.config = config;
    }

    public List<AppShow> getList() {
        return list;
    }

    public void setList(List<AppShow> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Output depends on the toString of AutoScrollConfig and AppShow.
        return "CloudData{" +
                "config=" + config +
                ", list=" + list +
                '}';
    }
}

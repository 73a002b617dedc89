/*
 * Gson-mapped holder of FactoryConfig objects keyed by string under the JSON key configList.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FactoryConfigList {

    @Expose
    @SerializedName("configList")
    private Map<String, FactoryConfig> configs;
    /**
     * Has no setter here and appears only in toString.
     */
    private Listener listener;

    public Map<String, FactoryConfig> getConfigs() {
        return configs;
    }

    public FactoryConfigList setConfigs(Map<String, FactoryConfig> configs) {
        this.configs = configs;
        return this;
    }

    @Override
    public String toString() {
        return "FactoryConfigList{" +
                "mConfigList=" + configs +
                ", mListener=" + listener +
                '}';
    }

    /**
     * Empty interface with no methods.
     */
    public interface Listener {
    }

}

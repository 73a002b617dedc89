/*
 * Gson-mapped settings object for the "config" block of the cloud JSON shown below. Keys missing
 * from the JSON keep the field initializers, because Gson builds the object through its
 * no-argument constructor. updateInterval can be set but is never read back here.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * JSON:

 {
 "list": [
     {},
     ...
 ],
 "config": {
     "AS_UpdateInterval": <long>,
     "AS_Span": <int>,
     "AS_Num": <int>,
     "AS_PlaceHolderMod": <String>
     }
 }

 */
public class AutoScrollConfig {
    /**
     * Parsed from JSON as a long; it is 0 when the key is absent.
     */
    @SerializedName("AS_UpdateInterval")
    private long updateInterval;
    /**
     * Defaults to 5 when the JSON omits "AS_Num".
     */
    @SerializedName("AS_Num")
    private int num = 5;
    @SerializedName("AS_Span")
    private int span = 5;
    @SerializedName("AS_PlaceHolderMod")
    private String placeHolderMod = "Ascend";


    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }


    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public String getPlaceHolderMod() {
        return placeHolderMod;
    }

}

/*
 * Gson-mapped response model holding a "success" flag and a nested "data" object whose single
 * field is a "uid" string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @SerializedName("data")
    private UserData data;

    @SerializedName("success")
    private boolean success;

    public UserData getData() {
        return data;
    }

    public boolean getSuccess() {
        return success;
    }

    public static class UserData {
        @SerializedName("uid")
        private String uid;

        public String getUid() {
            return uid;
        }
    }
}

/*
 * Gson model for a response whose "offers" field holds a list of typed lists.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersResponse<T> {
    @SerializedName("offers")
    private List<TypedList<T>> offers;

    public List<TypedList<T>> getOffers() {
        return offers;
    }
}

/*
 * Gson model of a category listing, holding the list of categories and a total item count read
 * from "categories" and "totalItems"; equality and hashing cover both fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CategoryList {
    @SerializedName("categories")
    @Expose
    private List<Category> categories = new ArrayList<Category>();
    @SerializedName("totalItems")
    @Expose
    private int totalItems;

    /**
     * @return The categories
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * @return The totalItems
     */
    public int getTotalItems() {
        return totalItems;
    }

    @Override
    public String toString() {
        return "Categories{" +
                "categories=" + categories +
                ", totalItems=" + totalItems +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryList)) return false;
        CategoryList that = (CategoryList) o;
        // List equality compares the categories element by element, in order, using
        // Category.equals.
        return getTotalItems() == that.getTotalItems() &&
                Objects.equals(getCategories(), that.getCategories());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCategories(), getTotalItems());
    }

}

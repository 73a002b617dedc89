/*
 * Gson model of one category, holding an id, a name, a translated name and an image URL. Each
 * field is read from the JSON key of the same name, and equality and hashing cover all four
 * fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Category {
    @SerializedName("categoryId")
    @Expose
    private int categoryId;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("translatedName")
    @Expose
    private String translatedName;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;


    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getTranslatedName() {
        return translatedName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "Category{" +
                "categoryId=" + categoryId +
                ", categoryName='" + categoryName + '\'' +
                ", translatedName='" + translatedName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because the check uses instanceof, a subclass instance can compare equal to a Category
        // that has the same four values.
        if (!(o instanceof Category)) return false;
        Category category = (Category) o;
        // Compares the same four fields that hashCode uses. The String fields go through the
        // null-tolerant Objects.equals.
        return getCategoryId() == category.getCategoryId() &&
                Objects.equals(getCategoryName(), category.getCategoryName()) &&
                Objects.equals(getTranslatedName(), category.getTranslatedName()) &&
                Objects.equals(getImageUrl(), category.getImageUrl());
    }

    @Override
    public int hashCode() {
        // This uses the same four fields as equals, so equal categories always produce equal
        // hashes.
        return Objects.hash(getCategoryId(), getCategoryName(), getTranslatedName(), getImageUrl());
    }
}

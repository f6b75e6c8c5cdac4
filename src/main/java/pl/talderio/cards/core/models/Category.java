/*
 * A category read from JSON, with an item count, whose text form shows the name followed by the
 * count.
 */
package pl.talderio.cards.core.models;

import com.google.gson.annotations.SerializedName;

public class Category extends BaseModel {
    @SerializedName("ilosc")
    public int Count;

    public Category(){

    }

    /**
     * Sets only the name, so the count stays 0.
     */
    public Category(String searchText){
        Name = searchText;
    }

    @Override
    public String toString() {
        // For example, name "Birthday" with count 12 gives "Birthday (12)".
        return String.format("%s (%d)", Name, Count);
    }
}

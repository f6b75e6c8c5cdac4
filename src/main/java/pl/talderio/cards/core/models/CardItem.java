/*
 * A card entry in a category list, read from JSON with an id, a name and a number.
 */
package pl.talderio.cards.core.models;

import com.google.gson.annotations.SerializedName;

public class CardItem extends BaseModel {

    /**
     * Without a JSON key annotation, Gson matches these fields by their exact field name.
     */
    public String Text;
    public String Sign;
    @SerializedName("rn")
    public int rn;

    /**
     * Stays false unless the JSON sets it.
     */
    public boolean hasDetails = false;
}

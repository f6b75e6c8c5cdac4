/*
 * Base for models read from JSON, giving each one an integer id and a name.
 */
package pl.talderio.cards.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseModel implements Serializable {
    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Name;
}

/*
 * An image and link pair read from JSON, which the category list shows as a clickable entry.
 */
package pl.talderio.cards.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Recommended implements Serializable{

    @SerializedName("img")
    public String Img;

    @SerializedName("link")
    public String Link;
}

/*
 * An image URL and link read from JSON. It does not carry the connection status field.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

public class AppAdResponse {
    @SerializedName("img")
    public String mImageURL;
    @SerializedName("link")
    public String mLink;
}

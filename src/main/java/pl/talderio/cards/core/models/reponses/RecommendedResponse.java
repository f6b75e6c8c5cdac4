/*
 * Response holding the recommended image and link entries, added to the shared connection status
 * field.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.talderio.cards.core.models.Recommended;

public class RecommendedResponse extends BaseResponse {

    @SerializedName("items")
    public List<Recommended> Items;

}

/*
 * Card detail response giving the card's name and the default text read for it.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

public class CardDetailResponse extends BaseResponse {

    @SerializedName("nazwa")
    public String Name;
    @SerializedName("domyslne_zyczenie")
    public String DefaultText;
}

/*
 * Response holding the list of card items in a category, added to the shared connection status
 * field.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.talderio.cards.core.models.CardItem;

public class CategoryItemsResponse extends BaseResponse{

    @SerializedName("items")
    public List<CardItem> Items;
}

/*
 * Response holding the list of categories, added to the shared connection status field.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.talderio.cards.core.models.Category;

public class CategoryResponse extends BaseResponse {

    @SerializedName("items")
    public List<Category> Items;
}

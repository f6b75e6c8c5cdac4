/*
 * Callback pair for a category's cards: the card list, or a failure.
 */
package pl.talderio.cards.core.interfaces;

import java.util.List;

import pl.talderio.cards.core.models.CardItem;

public interface ICategoryItemsResponse
{
	void onCategoryResponseSuccess(List<CardItem> items);

	void onCategoryResponseError();
}

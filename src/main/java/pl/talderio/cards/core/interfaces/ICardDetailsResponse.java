/*
 * Callback pair for a card-details request: the filled card, or a failure.
 */
package pl.talderio.cards.core.interfaces;

import pl.talderio.cards.core.models.CardItem;

public interface ICardDetailsResponse
{
	void onCardDetailsResponseSuccess(CardItem item);

	void onCardDetailsResponseError();
}

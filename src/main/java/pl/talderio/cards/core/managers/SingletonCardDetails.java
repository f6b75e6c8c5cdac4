/*
 * Holds the one card being edited and supplies it with its details, fetching them at most until
 * one download succeeds for that card. setCardToEdit must come before getCard, which reads the
 * held card's hasDetails flag. A card that is already flagged is returned at once; otherwise its
 * details are downloaded and written into it. clear drops the held card.
 */
package pl.talderio.cards.core.managers;

import pl.talderio.cards.core.interfaces.ICardDetailsResponse;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.models.reponses.CardDetailResponse;
import pl.talderio.cards.core.repositories.CardDetailRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SingletonCardDetails extends BaseApiManager
{
	/**
	 * Marked volatile for the double-checked lock in getInstance.
	 */
	private static volatile SingletonCardDetails instance = null;
	private CardItem item;

	public static SingletonCardDetails getInstance()
	{
		if (instance == null)
		{
			synchronized (SingletonCardDetails.class)
			{
				if (instance == null)
					instance = new SingletonCardDetails();
			}
		}

		return instance;
	}

	private SingletonCardDetails()
	{
	}

	public void setCardToEdit(CardItem item)
	{
		this.item = item;
	}

	public void getCard(ICardDetailsResponse callback)
	{
		// item is read without a null check, so a card must be set with setCardToEdit first.
		if (!item.hasDetails)
			downloadDetails(callback);
		else
			callback.onCardDetailsResponseSuccess(item);
	}

	private void downloadDetails(final ICardDetailsResponse callback)
	{
		CardDetailRepository repo = mRestAdapter.create(CardDetailRepository.class);
		// The details go to the card that asked for them, even after clear() or another card.
		final CardItem card = item;
		// Sends the language and the card's own Id.
		repo.getCardDetails(StaticValues.Language,
		                    card.Id,
		                    new Callback<CardDetailResponse>()
		                    {
			                    @Override
			                    public void success(CardDetailResponse cardDetailResponse, Response response)
			                    {
				                    // Only Name is copied from the response. The flag is set
				                    // first, so later getCard calls return this card without
				                    // fetching.
				                    card.hasDetails = true;
				                    card.Name = cardDetailResponse.Name;
				                    callback.onCardDetailsResponseSuccess(card);
			                    }

			                    @Override
			                    public void failure(RetrofitError error)
			                    {
				                    // The flag stays false, so the next getCard for this card
				                    // fetches again.
				                    card.hasDetails = false;
				                    callback.onCardDetailsResponseError();
			                    }
		                    });
	}

	public void clear()
	{
		item = null;
	}
}

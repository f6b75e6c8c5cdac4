/*
 * Requests recommended apps for an app Id and counter from the main API and replies through the
 * caller's Retrofit callback.
 */
package pl.talderio.cards.core.managers;

import java.util.Locale;

import pl.talderio.cards.core.models.reponses.RecommendedResponse;
import pl.talderio.cards.core.repositories.RecommendedRepository;

import retrofit.Callback;

public class RecommendedManager extends BaseApiManager
{
	public void getRecommendedApps(int appId, int counter, Callback<RecommendedResponse> callback)
	{
		// Uses the device locale's language code, such as "en", rather than the
		// StaticValues.Language used by the other managers.
		String language = Locale.getDefault().getLanguage();

		RecommendedRepository repository = mRestAdapter.create(RecommendedRepository.class);
		repository.getRecommendedApps(language, appId, counter, callback);
	}
}

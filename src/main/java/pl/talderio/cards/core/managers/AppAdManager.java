/*
 * Requests the app ad for the current language from the ads-and-recommended server and replies
 * through the caller's Retrofit callback.
 */
package pl.talderio.cards.core.managers;

import pl.talderio.cards.core.models.reponses.AppAdResponse;
import pl.talderio.cards.core.repositories.AppAdRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;
import retrofit.RestAdapter;

public class AppAdManager extends BaseApiManager
{
    public void getAppAd(Callback<AppAdResponse> callback)
    {
        // Each call replaces the inherited adapter with one for the ads endpoint, so this
        // instance's mRestAdapter points there from then on.
        mRestAdapter = new RestAdapter.Builder().setEndpoint(StaticValues.ServerAdsAndRecommendedApiAddress).build();
        AppAdRepository repository = mRestAdapter.create(AppAdRepository.class);
        repository.getAdApp(StaticValues.Language, callback);
    }
}

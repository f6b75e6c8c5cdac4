/*
 * Posts one usage record per call through a Retrofit repository built from the inherited adapter,
 * adding the device's ANDROID_ID and the language set at application start. The call is
 * asynchronous and both callback methods are empty, so the caller learns of neither success nor
 * failure.
 */
package pl.talderio.cards.core.managers;

import pl.talderio.cards.core.AppBaseContext;
import pl.talderio.cards.core.repositories.OwnStatisticRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OwnStatisticsManager extends BaseApiManager
{
	/**
	 * Sends what was made with which card; the answer is not used.
	 */
	public void sendStatistics(int appId, int cardId, String text, String sign)
	{
		OwnStatisticRepository repo = mRestAdapter.create(OwnStatisticRepository.class);
		repo.sendStatistics(appId, cardId, AppBaseContext.getAndroidId(), StaticValues.Language, text, sign, "",
		                    new Callback<Response>()
		                    {
			                    @Override
			                    public void success(Response result, Response response)
			                    {
			                    }

			                    @Override
			                    public void failure(RetrofitError error)
			                    {
			                    }
		                    });
	}
}

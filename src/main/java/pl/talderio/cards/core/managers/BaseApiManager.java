package pl.talderio.cards.core.managers;

import retrofit.RestAdapter;

public class BaseApiManager
{
	/**
	 * Each manager instance builds its own adapter for this endpoint.
	 */
	public RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint("http://greetings.example/app").build();
}

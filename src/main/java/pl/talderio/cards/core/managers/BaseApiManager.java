/*
 * Base for the API managers: each instance builds a Retrofit RestAdapter for the main server
 * address, and subclasses create their repositories from it.
 */
package pl.talderio.cards.core.managers;

import pl.talderio.cards.core.utils.StaticValues;

import retrofit.RestAdapter;

public class BaseApiManager
{
	public RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(StaticValues.ServerApiAddress).build();
}

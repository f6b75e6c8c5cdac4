/*
 * Retrofit GET that puts language, app id and device id into a comma-separated path, and returns
 * synchronously.
 */
package pl.talderio.cards.notification;

import retrofit.http.GET;
import retrofit.http.Path;

public interface CheckUpdateRepository {
	@GET("/notice/{lng},{appId},{id_device}.html")
	ChechUpdateResponse checkUpdate(@Path("lng") String language, @Path("appId") int appId,
			@Path("id_device") String id_device);
}

/*
 * Retrofit interface that fetches recommended entries, with the language, app id and counter
 * filled into one path segment.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.RecommendedResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface RecommendedRepository {

    @GET("/polecane_pod_kategorie/{lng},{appId}-{counter}.html")
    void getRecommendedApps(@Path("lng") String lng, @Path("appId") int appId, @Path("counter") int counter,  Callback<RecommendedResponse> response);
}

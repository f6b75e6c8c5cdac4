/*
 * Retrofit interface for one asynchronous GET that fills the language into the path and returns an
 * image and link.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.AppAdResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface AppAdRepository {
    @GET("/polecane_wyjdz/{lng},0-100.html")
    void getAdApp(@Path("lng") String lng, Callback<AppAdResponse> callback);
}

/*
 * Retrofit interface that fetches texts. The random number follows a fixed segment with no
 * separator before it.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.RandomTextResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface RandomTextRepository {

    @GET("/{lng},los_zyczenia{random},{id}.html")
    void getRandomTexts(@Path("lng") String lng, @Path("random") int random, @Path("id") int id, Callback<RandomTextResponse> response);
}

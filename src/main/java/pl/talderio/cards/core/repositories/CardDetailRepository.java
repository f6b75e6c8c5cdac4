/*
 * Retrofit interface that fetches one card's details asynchronously, with the language and card id
 * filled into the path.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.CardDetailResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CardDetailRepository {

    @GET("/{lng},kartka,{id}.html")
    void getCardDetails(@Path("lng") String lng, @Path("id") int id, Callback<CardDetailResponse> response);
}

/*
 * Retrofit interface that fetches a category's card items asynchronously, with the language and
 * category id filled into the path.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.CategoryItemsResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CategoryItemsRepository {
    @GET("/{lng},lista_kartki,{id}.html")
    void getCategoryItems(@Path("lng") String lng, @Path("id") int id, Callback<CategoryItemsResponse> response);
}

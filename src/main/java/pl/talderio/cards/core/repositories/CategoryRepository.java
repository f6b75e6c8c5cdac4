/*
 * Retrofit interface that fetches categories asynchronously, with the language and an id filled
 * into the path.
 */
package pl.talderio.cards.core.repositories;

import pl.talderio.cards.core.models.reponses.CategoryResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CategoryRepository {

    @GET("/{lng},lista_kategorii,{id}.html")
    void getCategories(@Path("lng") String lng, @Path("id") int id, Callback<CategoryResponse> response);
}

/*
 * Retrofit interface that posts one statistics record. Every value travels in the query string
 * rather than a body, and the raw response is passed to the callback.
 */
package pl.talderio.cards.core.repositories;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.POST;
import retrofit.http.Query;

public interface OwnStatisticRepository {
    /**
     * encodeName applies to the query names of the text, sign and email parameters.
     */
    @POST("/zbieracz.php")
    void sendStatistics(@Query("app_id") int appId, @Query("card_id") int cardId,
                        @Query("gid") String gid, @Query("lang_device") String language, @Query(value = "tresc", encodeName = true) String content,@Query(value = "podpis", encodeName = true) String sign,
                        @Query(value = "email", encodeName = true) String email, Callback<Response> response);
}

/*
 * Base for API responses that holds the connection status field shared by its subclasses.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("polaczenie")
    public String connectionStatus;
}

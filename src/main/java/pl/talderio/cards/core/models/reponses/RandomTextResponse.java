/*
 * Response holding a list of texts. Each text is read from a single JSON key, and its text form is
 * the content itself, so it can be listed directly.
 */
package pl.talderio.cards.core.models.reponses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RandomTextResponse extends BaseResponse {

    @SerializedName("items")
    public List<RandomText> Items;

    public static class RandomText{
        @SerializedName("tresc")
        public String Content;

        public RandomText(){

        }

        /**
         * Lets a text be built locally rather than only from JSON.
         */
        public RandomText(String content){
            Content = content;
        }

        @Override
        public String toString(){
            return Content;
        }
    }
}

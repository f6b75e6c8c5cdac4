/*
 * Holds the base URLs, URL templates and mutable global settings. Some templates carry a [LANG] or
 * [KAT_ID] placeholder that must be replaced, and some carry format specifiers.
 */
package pl.talderio.cards.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StaticValues {

    private static final String ServerAddress = "http://greetings.example";

    public static final String CardBaseUrl = ServerAddress + "/app";
    public static final String ServerApiAddress = ServerAddress + "/app";
    public static final String ServerAdsAndRecommendedApiAddress =  ServerAddress + "/app";
    /**
     * %d takes the card id, %s takes the already encoded text, and [LANG] is replaced afterwards.
     */
    public static final String ServerGeneratorAddress = ServerAddress + "/gen.php?jezyk=[LANG]&kartka=%d&tresc=%s";
    public static final String CategoryItemThumb = CardBaseUrl + "/[LANG],img_kartka_mini,%d.jpg";
    public static final String CategoryThumbUrl =       ServerAddress + "/app/img_kat_ico,[KAT_ID].png";

    public static final int FAVORITE_CATEGORY_ID = -2000;

    public static String Language;
    public static int Application_CategoryId = 0;

    /**
     * Language must be set first, because String.replace throws NullPointerException for a null
     * replacement. Returns null if the encoding is unsupported. For example, card 12 with the text
     * "Happy day" puts 12 and "Happy+day" into the template.
     */
    public static String getCardUrl(int cardId, String text){
        String url = null;
        try {
            String encodedText = URLEncoder.encode(text, "utf-8");
            url = String.format(ServerGeneratorAddress, cardId, encodedText);
            url = url.replace("[LANG]", Language);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Replaces the placeholder with the id's decimal text, so a negative id keeps its minus sign.
     */
    public static String getCategoryItemUrl(int categoryId) {
        return CategoryThumbUrl.replace("[KAT_ID]", String.valueOf(categoryId));
    }
}

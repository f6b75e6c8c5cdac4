/*
 * Asks the main API for random texts for the current language and a given textFor value, and sends
 * a random number along with the request.
 */
package pl.talderio.cards.core.managers;

import java.util.Random;

import pl.talderio.cards.core.models.reponses.RandomTextResponse;
import pl.talderio.cards.core.repositories.RandomTextRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;

public class RandomTextManager extends BaseApiManager
{
    public void getNewRandomTexts(int textFor, Callback<RandomTextResponse> callback)
    {
        RandomTextRepository repo = mRestAdapter.create(RandomTextRepository.class);
        Random random = new Random();
        // A uniform value from 0 to 99 inclusive, drawn from a new generator on each call.
        int randomValue = random.nextInt(100);
        repo.getRandomTexts(StaticValues.Language, randomValue, textFor, callback);
    }
}

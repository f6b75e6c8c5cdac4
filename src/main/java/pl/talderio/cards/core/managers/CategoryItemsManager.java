/*
 * Fetches the cards of each category and caches them in one shared instance. Each category Id gets
 * a Helper that holds a loaded flag and the cards keyed by card Id. getItemsForCategory answers
 * from that cache once a download has succeeded and downloads otherwise. A failed download leaves
 * the flag false, so the next request tries again.
 */
package pl.talderio.cards.core.managers;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.core.interfaces.ICategoryItemsResponse;
import pl.talderio.cards.core.models.CardItem;
import pl.talderio.cards.core.models.reponses.CategoryItemsResponse;
import pl.talderio.cards.core.repositories.CategoryItemsRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryItemsManager extends BaseApiManager
{
	/**
	 * Marked volatile so the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile CategoryItemsManager instance = null;
	private SparseArray<Helper> items = new SparseArray<>();

	public static CategoryItemsManager getInstance()
	{
		if (instance == null)
		{
			synchronized (CategoryItemsManager.class)
			{
				if (instance == null)
					instance = new CategoryItemsManager();
			}
		}

		return instance;
	}

	/**
	 * Copies values in SparseArray order, which is ascending key order, so cards come back sorted
	 * by Id rather than in server order. Null input returns null.
	 */
	public static <C> List<C> asList(SparseArray<C> sparseArray)
	{
		if (sparseArray == null) return null;
		List<C> arrayList = new ArrayList<C>(sparseArray.size());
		for (int i = 0; i < sparseArray.size(); i++)
			arrayList.add(sparseArray.valueAt(i));
		return arrayList;
	}

	/**
	 * The first request for an Id creates and stores an empty Helper, so that Id never maps to
	 * null afterwards.
	 */
	public Helper getCategoryHelper(int categoryId)
	{
		Helper result = items.get(categoryId);
		if (result == null)
		{
			result = new Helper();
			items.put(categoryId, result);
		}

		return result;
	}

	public void getItemsForCategory(ICategoryItemsResponse callback, int categoryId, String searchText)
	{
		Helper itemsHelper = getCategoryHelper(categoryId);
		// Until a download succeeds, every call starts a new request, and two calls made before
		// the first reply each download.
		if (!itemsHelper.wasLoaded)
			downloadCategoryItems(callback, itemsHelper, categoryId, searchText);
		else if (callback != null)
			callback.onCategoryResponseSuccess(asList(itemsHelper.items));
	}

	private void downloadCategoryItems(final ICategoryItemsResponse callback, final Helper helper, int categoryId, final String searchText)
	{
		CategoryItemsRepository repo = mRestAdapter.create(CategoryItemsRepository.class);
		repo.getCategoryItems(StaticValues.Language, categoryId, new Callback<CategoryItemsResponse>()
		{
			@Override
			public void success(CategoryItemsResponse categoryItemsResponse, Response response)
			{
				helper.wasLoaded = true;
				helper.items = new SparseArray<CardItem>();
				// A missing or empty result still counts as loaded, which caches an empty
				// category.
				if (categoryItemsResponse != null && categoryItemsResponse.Items != null && categoryItemsResponse.Items.size() > 0) {
					// Cards are keyed by Id, so when two cards share an Id only the later one is
					// kept.
					for (CardItem item : categoryItemsResponse.Items)
						helper.items.put(item.Id, item);
				}

				if (callback != null)
					callback.onCategoryResponseSuccess(asList(helper.items));
			}

			@Override
			public void failure(RetrofitError error)
			{
				// The category stays marked unloaded, so the next getItemsForCategory retries.
				helper.wasLoaded = false;
				if (callback != null)
					callback.onCategoryResponseError();
			}
		});
	}

	private class Helper
	{
		boolean wasLoaded = false;
		SparseArray<CardItem> items;
	}
}

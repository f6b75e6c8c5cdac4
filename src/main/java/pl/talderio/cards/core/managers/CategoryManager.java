/*
 * Loads the category list for the configured application through one shared instance and hands the
 * cached list to later callers once a download has succeeded.
 */
package pl.talderio.cards.core.managers;

import java.util.ArrayList;
import java.util.List;

import pl.talderio.cards.core.interfaces.OnCategoriesResponse;
import pl.talderio.cards.core.models.Category;
import pl.talderio.cards.core.models.reponses.CategoryResponse;
import pl.talderio.cards.core.repositories.CategoryRepository;
import pl.talderio.cards.core.utils.StaticValues;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryManager extends BaseApiManager
{
	private static volatile CategoryManager instance = null;
	private boolean wasLoaded = false;
	/**
	 * Stays empty until the first successful download replaces it with the server's list.
	 */
	private List<Category> items = new ArrayList<Category>();

	private CategoryManager()
	{
	}

	public static CategoryManager getInstance()
	{
		if (instance == null)
		{
			synchronized (CategoryManager.class)
			{
				if (instance == null)
					instance = new CategoryManager();
			}
		}

		return instance;
	}

	public void getCategories(OnCategoriesResponse callback)
	{
		// The cached answer needs both a finished download and a callback; in any other case a new
		// download starts.
		if (wasLoaded && callback != null)
			callback.onCategoryResponseSuccess(items);
		else
			downloadCategories(callback);
	}

	public void downloadCategories(final OnCategoriesResponse callback)
	{
		CategoryRepository repo = mRestAdapter.create(CategoryRepository.class);
		// Sends the language and the application's category Id. Success replaces the cache and
		// marks it loaded.
		repo.getCategories(StaticValues.Language, StaticValues.Application_CategoryId, new Callback<CategoryResponse>()
		{
			@Override
			public void success(CategoryResponse categoryResponse, Response response)
			{
				wasLoaded = true;
				items = categoryResponse.Items;
				callback.onCategoryResponseSuccess(items);
			}

			@Override
			public void failure(RetrofitError error)
			{
				// Failure leaves wasLoaded and any earlier list as they were.
				callback.onCategoryResponseError();
			}
		});
	}
}

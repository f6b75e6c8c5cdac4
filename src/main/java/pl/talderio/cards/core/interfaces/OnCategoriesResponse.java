/*
 * Callback pair for loading the category list: the categories, or a failure.
 */
package pl.talderio.cards.core.interfaces;

import java.util.List;

import pl.talderio.cards.core.models.Category;

public interface OnCategoriesResponse
{
	void onCategoryResponseSuccess(List<Category> items);

	void onCategoryResponseError();
}

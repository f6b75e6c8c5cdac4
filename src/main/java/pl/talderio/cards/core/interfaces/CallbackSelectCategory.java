/*
 * Single callback that receives the Category chosen from a list.
 */
package pl.talderio.cards.core.interfaces;

import pl.talderio.cards.core.models.Category;

public interface CallbackSelectCategory
{
	void onCategoryItemSelected(Category category);
}

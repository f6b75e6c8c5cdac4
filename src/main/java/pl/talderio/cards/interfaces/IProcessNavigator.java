/*
 * Navigation callbacks between card screens, and the category grid calls goToCardEditor with the
 * tapped card's Id.
 */
package pl.talderio.cards.interfaces;

public interface IProcessNavigator {

	public void goToCardEditor(int cardId);

	public void backToCardEditor();

	void goToCardList();

	void goToCardPreview(int cardId);
}

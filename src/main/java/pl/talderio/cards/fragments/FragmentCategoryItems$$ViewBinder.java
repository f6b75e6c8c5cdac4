/*
 * Copies views from the inflated layout into the package-private view fields of
 * FragmentCategoryItems, failing if any required id is missing. unbind nulls the same four fields
 * so the fragment stops holding them.
 */
package pl.talderio.cards.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import pl.talderio.cards.core.R;

public class FragmentCategoryItems$$ViewBinder<T extends FragmentCategoryItems> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridview, "field 'mGridView'");
    // Only the grid needs castView to reach its GridView type, while the other three fields take a
    // plain View.
    target.mGridView = finder.castView(view, R.id.gridview, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.viewLoader, "field 'mViewLoader'");
    target.mViewLoader = view;
    view = finder.findRequiredView(source, R.id.viewReload, "field 'mViewReload'");
    target.mViewReload = view;
    view = finder.findRequiredView(source, R.id.tvEmptyList, "field 'mViewEmpty'");
    target.mViewEmpty = view;
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mViewLoader = null;
    target.mViewReload = null;
    target.mViewEmpty = null;
  }
}

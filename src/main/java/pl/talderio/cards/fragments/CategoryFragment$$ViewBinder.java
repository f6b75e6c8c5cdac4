/*
 * Binds a CategoryFragment to its views. It looks up each required id, stores the loading, list
 * and error views in the target's fields, and wires the error view and the recommended button to
 * target methods through debounced click listeners. The description string names the field or
 * method in the lookup's failure message.
 */
package pl.talderio.cards.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.talderio.cards.core.R;

public class CategoryFragment$$ViewBinder<T extends CategoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llLoading, "field 'viewLoading'");
    target.viewLoading = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    // castView checks that the found view can be cast to the field's ListView type.
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ll_download_error, "field 'mViewDownloadError' and method 'tryDownloadAgain'");
    target.mViewDownloadError = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tryDownloadAgain();
      }
    });
    view = finder.findRequiredView(source, R.id.btnRecomended, "method 'onRecommendedClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRecommendedClick();
      }
    });
  }

  /**
   * Clears only the three fields. The click listeners stay set on the views.
   */
  @Override public void unbind(T target) {
    target.viewLoading = null;
    target.mListView = null;
    target.mViewDownloadError = null;
  }
}

/*
 * Connects MainActivity's views: it copies two required text views into its fields, and wires the
 * optional navigator button, when the layout has it, to showNavigatorView through a debouncing
 * listener that ignores rapid repeated taps. unbind clears the two fields again.
 */
package pl.talderio.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.talderio.cards.core.R;

public class MainActivity$$ViewBinder<T extends pl.talderio.cards.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the layout lacks the view.
    view = finder.findRequiredView(source, R.id.tvPageTitle, "field 'mTvPageTitle'");
    target.mTvPageTitle = finder.castView(view, R.id.tvPageTitle, "field 'mTvPageTitle'");
    view = finder.findRequiredView(source, R.id.tvPageNumber, "field 'mTvPageNumber'");
    target.mTvPageNumber = finder.castView(view, R.id.tvPageNumber, "field 'mTvPageNumber'");
    view = finder.findOptionalView(source, R.id.btnShowNavigator, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.showNavigatorView();
        }
      });
    }
  }

  @Override public void unbind(T target) {
    target.mTvPageTitle = null;
    target.mTvPageNumber = null;
  }
}

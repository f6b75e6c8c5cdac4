/*
 * Connects FragmentCardEditor to its inflated layout. bind looks up the loader view and the two
 * text fields and stores them in the fragment. It then attaches click listeners that call
 * loadRandomTexts, changeCard and showCardPreview on the fragment. unbind clears only the three
 * fields; the listeners stay on their views.
 */
package pl.talderio.cards.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.talderio.cards.core.R;

public class FragmentCardEditor$$ViewBinder<T extends pl.talderio.cards.fragments.FragmentCardEditor> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source, so every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.viewLoader, "field 'mViewLoader'");
    target.mViewLoader = view;
    view = finder.findRequiredView(source, R.id.etbxCardText, "field 'mEtbxCardText'");
    // castView gives the found View the type of the target field, here EditText.
    target.mEtbxCardText = finder.castView(view, R.id.etbxCardText, "field 'mEtbxCardText'");
    view = finder.findRequiredView(source, R.id.etbxSign, "field 'mEtbxCardSign'");
    target.mEtbxCardSign = finder.castView(view, R.id.etbxSign, "field 'mEtbxCardSign'");
    view = finder.findRequiredView(source, R.id.btnLoadRandom, "method 'loadRandomTexts'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on the button calls
    // loadRandomTexts once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.loadRandomTexts();
        }
      });
    view = finder.findRequiredView(source, R.id.btnChangeCard, "method 'changeCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.changeCard();
        }
      });
    view = finder.findRequiredView(source, R.id.btnShowPreview, "method 'showCardPreview'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.showCardPreview();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mViewLoader = null;
    target.mEtbxCardText = null;
    target.mEtbxCardSign = null;
  }
}

/*
 * Connects FragmentCardPreview to its layout. The preview image and the loader view are stored in
 * the fragment. Click listeners route image, back, share and download taps to onPreviewClick,
 * onBackClick, onShareClick and onDownloadClick. unbind clears only the two fields.
 */
package pl.talderio.cards.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.talderio.cards.core.R;

public class FragmentCardPreview$$ViewBinder<T extends pl.talderio.cards.fragments.FragmentCardPreview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The image is both a field and a click target, so one lookup serves both and the listener
    // goes on that same view after the cast.
    view = finder.findRequiredView(source, R.id.imgPreview, "field 'imgPreview' and method 'onPreviewClick'");
    target.imgPreview = finder.castView(view, R.id.imgPreview, "field 'imgPreview'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onPreviewClick();
        }
      });
    view = finder.findRequiredView(source, R.id.viewLoader, "field 'viewLoader'");
    target.viewLoader = view;
    // findRequiredView fails, naming the method in its message, if a button id is missing from
    // source.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onBackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnShare, "method 'onShareClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onShareClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnDownload, "method 'onDownloadClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onDownloadClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.imgPreview = null;
    target.viewLoader = null;
  }
}

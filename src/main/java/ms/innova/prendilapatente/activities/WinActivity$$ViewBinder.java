/*
 * Binds WinActivity's statusView and textView fields to the views with ids win_image and
 * win_label, requiring both to exist and casting them to the field types; unbind sets both fields
 * back to null.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class WinActivity$$ViewBinder<T extends WinActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.win_image, "field 'statusView'");
    target.statusView = finder.castView(view, R.id.win_image, "field 'statusView'");
    view = finder.findRequiredView(source, R.id.win_label, "field 'textView'");
    target.textView = finder.castView(view, R.id.win_label, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.statusView = null;
    target.textView = null;
  }
}

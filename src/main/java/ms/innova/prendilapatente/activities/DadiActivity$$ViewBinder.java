/*
 * Binds the three required views of DadiActivity's layout into its fields and clears them again on
 * unbind. findRequiredView fails with the quoted field description when an id is absent from the
 * layout. castView converts each view to its field's type, while debugButtons keeps the plain
 * View.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class DadiActivity$$ViewBinder<T extends DadiActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dadi_dado_destro, "field 'dadoDestro'");
    target.dadoDestro = finder.castView(view, R.id.dadi_dado_destro, "field 'dadoDestro'");
    view = finder.findRequiredView(source, R.id.dadi_dado_sinistro, "field 'dadoSinistro'");
    target.dadoSinistro = finder.castView(view, R.id.dadi_dado_sinistro, "field 'dadoSinistro'");
    view = finder.findRequiredView(source, R.id.debug_buttons, "field 'debugButtons'");
    target.debugButtons = view;
  }

  /**
   * Unbind nulls every field that bind filled, so the activity no longer holds its layout's views.
   */
  @Override public void unbind(T target) {
    target.dadoDestro = null;
    target.dadoSinistro = null;
    target.debugButtons = null;
  }
}

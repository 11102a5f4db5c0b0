/*
 * Binds the five required views of DomandeActivity into its fields, after the PlpActivity binder
 * has bound the fields inherited from that class. Unbind clears the parent's fields first, then
 * these five. A missing id fails with the quoted field description, and castView converts each
 * view to its field's type.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class DomandeActivity$$ViewBinder<T extends DomandeActivity> extends PlpActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so PlpActivity's own views are set before this class's views.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.domande_tempo, "field 'timerView'");
    target.timerView = finder.castView(view, R.id.domande_tempo, "field 'timerView'");
    view = finder.findRequiredView(source, R.id.domande_domanda, "field 'domandaView'");
    target.domandaView = finder.castView(view, R.id.domande_domanda, "field 'domandaView'");
    view = finder.findRequiredView(source, R.id.domande_sponsor, "field 'sponsorView'");
    target.sponsorView = finder.castView(view, R.id.domande_sponsor, "field 'sponsorView'");
    view = finder.findRequiredView(source, R.id.domande_immagine, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.domande_immagine, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.domande_esito, "field 'esitoView'");
    target.esitoView = finder.castView(view, R.id.domande_esito, "field 'esitoView'");
  }

  /**
   * Nulls the same five fields bind set, after the parent clears its own fields.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.timerView = null;
    target.domandaView = null;
    target.sponsorView = null;
    target.imageView = null;
    target.esitoView = null;
  }
}

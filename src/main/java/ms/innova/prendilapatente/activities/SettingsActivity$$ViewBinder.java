/*
 * Looks up the two settings check boxes by id in the given source, after the parent binder has
 * bound its own views, and assigns them to the activity's musica and audio fields. unbind clears
 * both fields after the parent's unbind.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> extends PlpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.impostazioni_musica, "field 'musica'");
        target.musica = finder.castView(view, R.id.impostazioni_musica, "field 'musica'");
        view = finder.findRequiredView(source, R.id.impostazioni_audio, "field 'audio'");
        target.audio = finder.castView(view, R.id.impostazioni_audio, "field 'audio'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.musica = null;
        target.audio = null;
    }
}

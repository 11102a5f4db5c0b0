/*
 * Binds GameTypeActivity's overlay views after the parent binder has bound the top bar views, and
 * clears them again on unbind. Each lookup is required, so a layout without one of these ids fails
 * and names the quoted field.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class GameTypeActivity$$ViewBinder<T extends GameTypeActivity> extends PlpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.gametype_simoncelli_checkbox, "field 'nonMostrarePiu'");
        // The checkbox needs a cast because its field is a TextView, while the overlay layout
        // stays a plain View.
        target.nonMostrarePiu = finder.castView(view, R.id.gametype_simoncelli_checkbox, "field 'nonMostrarePiu'");
        view = finder.findRequiredView(source, R.id.gametype_simoncelli_layout, "field 'simoncelliLayout'");
        target.simoncelliLayout = view;
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.nonMostrarePiu = null;
        target.simoncelliLayout = null;
    }
}

/*
 * Binds the loading overlay and its text for the token screens on top of the parent's top bar
 * views, casting the text to TextView, and sets both fields to null on unbind. Both ids must exist
 * in every token layout that is set.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class SegnalinoActivity$$ViewBinder<T extends SegnalinoActivity> extends PlpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.segnalino_loading, "field 'loadingView'");
        target.loadingView = view;
        view = finder.findRequiredView(source, R.id.segnalino_loading_text, "field 'loadingText'");
        target.loadingText = finder.castView(view, R.id.segnalino_loading_text, "field 'loadingText'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.loadingView = null;
        target.loadingText = null;
    }
}

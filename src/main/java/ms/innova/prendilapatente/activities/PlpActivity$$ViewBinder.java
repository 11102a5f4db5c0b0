/*
 * Base binder for every PlpActivity. bind looks up the required top bar back, settings and title
 * views in the source and assigns them to the activity; unbind sets the same fields to null.
 * Subclass binders call this first.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class PlpActivity$$ViewBinder<T extends PlpActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.topbar_back, "field 'topbarBack'");
        target.topbarBack = view;
        view = finder.findRequiredView(source, R.id.topbar_settings, "field 'topBarSettings'");
        target.topBarSettings = view;
        view = finder.findRequiredView(source, R.id.topbar_title, "field 'topbarTitle'");
        // Only the title needs a cast, since its field is a TextView.
        target.topbarTitle = finder.castView(view, R.id.topbar_title, "field 'topbarTitle'");
    }

    @Override public void unbind(T target) {
        target.topbarBack = null;
        target.topBarSettings = null;
        target.topbarTitle = null;
    }
}

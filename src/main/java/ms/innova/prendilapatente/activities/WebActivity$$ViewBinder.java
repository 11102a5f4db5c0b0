/*
 * Finds the web_webview view in the source, after the parent binder's views are bound, and assigns
 * it to WebActivity's webview field. unbind clears the field after the parent's unbind.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class WebActivity$$ViewBinder<T extends WebActivity> extends PlpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.web_webview, "field 'webview'");
        target.webview = finder.castView(view, R.id.web_webview, "field 'webview'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.webview = null;
    }
}

/*
 * Binds MazziActivity's deck grid after the parent's top bar views, casting it to RecyclerView,
 * and sets the field to null on unbind.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class MazziActivity$$ViewBinder<T extends MazziActivity> extends PlpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.mazzi_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.mazzi_recycler_view, "field 'mRecyclerView'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.mRecyclerView = null;
    }
}

/*
 * Connects the activity's view fields to the inflated layout and releases them again. bind looks
 * up each view by its resource id in the source, casts it where the field is narrower than View,
 * and stores it on the target. unbind sets the same sixteen fields back to null. bind has to run
 * after the layout has been set on the source, because every lookup here is required.
 */
package ms.innova.prendilapatente.activities;

import android.view.View;

import butterknife.ButterKnife;

import ms.innova.prendilapatente.R;

public class GameActivity$$ViewBinder<T extends GameActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // A single local holds each lookup result in turn. The string argument names the target
        // field for the error raised when a required view is missing or has the wrong type.
        View view;
        view = finder.findRequiredView(source, R.id.game_view_wrapper, "field 'gameViewWrap'");
        target.gameViewWrap = finder.castView(view, R.id.game_view_wrapper, "field 'gameViewWrap'");
        view = finder.findRequiredView(source, R.id.game_dices, "field 'dices'");
        target.dices = finder.castView(view, R.id.game_dices, "field 'dices'");

        // loadingOverlay, shadowOverlay, playerbar and opponentbar are declared as plain View, so
        // the found view is assigned without a cast.
        view = finder.findRequiredView(source, R.id.game_loading_overlay, "field 'loadingOverlay'");
        target.loadingOverlay = view;

        view = finder.findRequiredView(source, R.id.game_status_overlay, "field 'statusOverlay'");
        target.statusOverlay = finder.castView(view, R.id.game_status_overlay, "field 'statusOverlay'");
        view = finder.findRequiredView(source, R.id.game_status_shadow_overlay, "field 'shadowOverlay'");
        target.shadowOverlay = view;

        view = finder.findRequiredView(source, R.id.game_text, "field 'testo'");
        target.testo = finder.castView(view, R.id.game_text, "field 'testo'");

        view = finder.findRequiredView(source, R.id.game_playerbar, "field 'playerbar'");
        target.playerbar = view;

        view = finder.findRequiredView(source, R.id.game_playerbar_score, "field 'playerScoreView'");
        target.playerScoreView = finder.castView(view, R.id.game_playerbar_score, "field 'playerScoreView'");
        view = finder.findRequiredView(source, R.id.game_playerbar_avatar, "field 'playerAvatarView'");
        target.playerAvatarView = finder.castView(view, R.id.game_playerbar_avatar, "field 'playerAvatarView'");
        view = finder.findRequiredView(source, R.id.game_playerbar_dado_destro, "field 'playerDadoDestroView'");
        target.playerDadoDestroView = finder.castView(view, R.id.game_playerbar_dado_destro, "field 'playerDadoDestroView'");
        view = finder.findRequiredView(source, R.id.game_playerbar_dado_sinistro, "field 'playerDadoSinistroView'");
        target.playerDadoSinistroView = finder.castView(view, R.id.game_playerbar_dado_sinistro, "field 'playerDadoSinistroView'");

        view = finder.findRequiredView(source, R.id.game_opponentbar, "field 'opponentbar'");
        target.opponentbar = view;
        view = finder.findRequiredView(source, R.id.game_opponentbar_score, "field 'opponentScoreView'");
        target.opponentScoreView = finder.castView(view, R.id.game_opponentbar_score, "field 'opponentScoreView'");
        view = finder.findRequiredView(source, R.id.game_opponentbar_avatar, "field 'opponentAvatarView'");
        target.opponentAvatarView = finder.castView(view, R.id.game_opponentbar_avatar, "field 'opponentAvatarView'");
        view = finder.findRequiredView(source, R.id.game_opponentbar_dado_destro, "field 'opponentDadoDestroView'");
        target.opponentDadoDestroView = finder.castView(view, R.id.game_opponentbar_dado_destro, "field 'opponentDadoDestroView'");
        view = finder.findRequiredView(source, R.id.game_opponentbar_dado_sinistro, "field 'opponentDadoSinistroView'");
        target.opponentDadoSinistroView = finder.castView(view, R.id.game_opponentbar_dado_sinistro, "field 'opponentDadoSinistroView'");
    }

    /**
     * Nulls every field that bind set, so the target stops referring to the view hierarchy. The
     * fields must not be used again until bind runs.
     */
    @Override  public void unbind(T target) {
        target.gameViewWrap = null;
        target.dices = null;
        target.loadingOverlay = null;
        target.statusOverlay = null;
        target.shadowOverlay = null;
        target.testo = null;
        target.playerbar = null;
        target.playerScoreView = null;
        target.playerAvatarView = null;
        target.playerDadoDestroView = null;
        target.playerDadoSinistroView = null;
        target.opponentbar = null;
        target.opponentScoreView = null;
        target.opponentAvatarView = null;
        target.opponentDadoDestroView = null;
        target.opponentDadoSinistroView = null;
    }
}

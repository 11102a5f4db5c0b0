package ms.innova.prendilapatente.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

import ms.innova.prendilapatente.items.Cella;
import ms.innova.prendilapatente.utils.Utils;

/**
 * Each piece texture is flipped vertically at load time.
 */
public class Segnalino extends Sprite {

    public Segnalino( String texture ){
        super( new Texture( Gdx.files.internal( texture + ".png" )) );
        flip(false, true);
    }

    /**
     *      i segnalini devono essere centrati sui cardinali intorno al centro
     *          ( l'immagine è piazzata in alto a sinistra rispetto alla posizione richiesta )
     */

    public void setPosition(float x, float y) {
        // Every position, including the one from setStartCell, is shifted by 50 on both axes, so
        // callers pass the intended centre. Example: (300,200) is drawn at (250,150).
        int correction = 50;
        x -= correction;
        y -= correction;
        super.setPosition(x, y);
    }

    public void setStartCell(Cella cella) {
        // With no next cell the angle is computed between two identical points.
        setRotation( (float) Utils.calcRotationAngleInDegrees(
            cella.getCoords(),
            cella.next() != null ? cella.next().getCoords() : cella.getCoords()
        ));
        setPosition(
                cella.getCoords().x,
                cella.getCoords().y
        );
    }

    // TODO : check che tutti i segnalini siano secondo il naming standardizzato
    public static String purificate(String stringToPurify) {
        // The prefix check ignores case. Example: "Mini" becomes "segnalino_mini", one of the
        // names resolveColorPerSegnalino recognises, and so does "Segnalino_Mini".
        return (stringToPurify.toLowerCase().contains("segnalino_") ? stringToPurify : ("segnalino_" + stringToPurify)).toLowerCase();
    }
}

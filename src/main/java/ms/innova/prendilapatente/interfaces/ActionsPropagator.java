/*
 * Declares four callbacks: load, game touch, opening a titled link, and a toast.
 */
package ms.innova.prendilapatente.interfaces;

public interface ActionsPropagator {

    void onLoad();
    void touchedGame();
    void link( String link, String title );
    void toast(String message);
}

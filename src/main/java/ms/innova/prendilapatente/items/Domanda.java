/*
 * Represents a quiz question, either a full one from the server's JSON via makeFromJSON or a dummy
 * holding only text and image. jsonifyDummy and deJsonifyDummy carry a dummy through a JSON
 * object. Answers are the risposta letters checked by isTrue and isFalse, and the deck colour is
 * decoded from a delimited string.
 */
package ms.innova.prendilapatente.items;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Domanda {

	int id;
	int idMazzo;
	String domanda;
	String risposta;
	String immagine;
	String mazzoColore;
	boolean isDummy;

	
	public Domanda(int _id, String _mazzoNumero, String _domanda, String _risposta, String _immagine, String _mazzoColore) {
		id = _id;
		// A non-numeric mazzo_numero throws NumberFormatException, which makeFromJSON does not
		// catch.
		idMazzo = Integer.parseInt(_mazzoNumero);
		domanda = _domanda;
		risposta = _risposta;
		immagine = _immagine;
		mazzoColore = _mazzoColore;
	}
	
	/**
	 * Dummies leave id and idMazzo at 0, and risposta and mazzoColore null.
	 */
	public Domanda(String theQuestion, String theImage) {
		domanda = theQuestion;
		immagine = theImage;
		isDummy = true;
	}

	public static Domanda makeDummy(String theQuestion, String theImage) {
		return new Domanda(theQuestion, theImage);
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Returns null when any of the six keys is missing or has the wrong type.
	 */
	public static Domanda makeFromJSON(JSONObject jobj) {
		Domanda temp = null;
		try {
			temp = new Domanda(
					jobj.getInt("ID"), //id, 
					jobj.getString("mazzo_numero"), //idMazzo, 
					jobj.getString("domanda"), //domanda,
					jobj.getString("risposta"),
					jobj.getString("immagine"),
					jobj.getString("mazzo_colore")
					);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public JSONObject jsonifyDummy() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("domanda", domanda);
			jobj.put("immagine", immagine);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}
	
	public static Domanda deJsonifyDummy(JSONObject jobj) {
		Domanda d = null;
		try {
			d = Domanda.makeDummy(
					jobj.getString("domanda"), 
					jobj.getString("immagine")
					);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public int getIdMazzo() {
		return idMazzo;
	}
	
	public int estraiColoreEsadecimale() {
		// mazzoColore is "r|g|b|a", with alpha given as a fraction and scaled to 0-255:
		// "255|0|0|0.5" gives argb(127, 255, 0, 0).
		String[] split = this.mazzoColore.split("\\|");
		return Color.argb((int)(Double.parseDouble(split[3])*255), Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
	}
	
	public String getTestoDomanda() {
		return domanda;
	}
	
	public boolean isFalse() {
		// Only for non-dummy questions, whose risposta is set. "V" is true and "F" false; any other
		// value answers neither.
		return risposta.equals("F");
	}

	public boolean isTrue() {
		return risposta.equals("V");
	}

	public boolean hasImage() {
		return immagine != null && immagine.length() > 0;
	}
	
	public String getImmagine() {
		return immagine;
	}
	
}

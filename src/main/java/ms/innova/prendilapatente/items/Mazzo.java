/*
 * A deck: an ArrayList of questions that also carries its number and a colour int.
 */
package ms.innova.prendilapatente.items;

import android.graphics.Color;

import java.util.ArrayList;

public class Mazzo extends ArrayList<Domanda> {

	int colorHEX = Color.BLACK;
	int numeroMazzo = 0;
	
	public Mazzo(int _numero, int _coloreEsadecimale) {
		this.colorHEX = _coloreEsadecimale;
		this.numeroMazzo  = _numero;
	}
	
	public int getNumeroMazzo() {
		return numeroMazzo;
	}
	
	public int getColor() {
		return colorHEX;
	}
	
	public String getMazzoLabel() {
		// Deck 99 shows as "AM"; any other number shows as its digits.
		return numeroMazzo==99? "AM" : String.valueOf(numeroMazzo);
	}
}

/*
 * Models one board cell, built from a JSON record by makeFromJSON and positioned through the
 * NodeView base. Neighbours are kept only as ids and resolved on demand through the application's
 * data holder and the current match's map, so next, prev and interna need a match in progress.
 * getCoords(Player) shares a per-player marker with the other token, so that when both stand on
 * one cell exactly one of them is moved aside by getAlternativeCoords.
 */
package ms.innova.prendilapatente.items;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.activities.DomandeActivity;
import ms.innova.prendilapatente.core.NodeView;
import ms.innova.prendilapatente.core.Player;

import org.json.JSONException;
import org.json.JSONObject;

public class Cella extends NodeView {

	
	boolean cellaPartenza = false;
	boolean cellaArrivo = false;
	public int numero;
	String tipoVia;
	String nomeVia;
	String link;
	/**
	 * Neighbour ids; -1 in idSuccessiva, idPrecedente or idInterna means no such link, as hasNext,
	 * hasPrev and hasInterna test.
	 */
	int idSuccessiva;
	int idPrecedente;
	int idInterna;
	int idEsterna;
	boolean fermata;
	
	double p1x = 0;
	double p1y = 0;
	
	int id;
	
	/**
	 * Set together by fasi while makeFromJSON builds the cell, and all false until then.
	 */
	public boolean fase1;
	public boolean fase2;
	public boolean fase3;
	public boolean fase4;
	public boolean fase5;

	// The JSON object this cell was built from
	JSONObject jsonObject;
	
	public Cella(int idCella, String _numero, String _tipoVia,
			String _nomeVia, String _link, int _idSuccessiva,
			int _idPrecedente, int _idInterna, int _idEsterna,
			boolean _fermata, double _pCentralex, double _pCentraley, double _p1x, double _p1y) {
		super(_pCentralex, _pCentraley);
		this.id = idCella;
		
		Log.e("Cella", "_construct : numero : " + id);
		// An empty numero becomes 0; any other text must parse as an int, or Integer.parseInt
		// throws NumberFormatException, which makeFromJSON does not catch.
		this.numero = "".equals(_numero)?0:Integer.parseInt(_numero);
		this.tipoVia = _tipoVia;
		this.nomeVia = _nomeVia;
		this.link  = _link;
		
		this.idSuccessiva = _idSuccessiva;
		this.idPrecedente = _idPrecedente;
		this.idInterna = _idInterna;
		this.idEsterna = _idEsterna;
		
		fermata = _fermata;
		p1x = _p1x;
		p1y = _p1y;
	}
	
	public void makeCellaPartenza(){
		cellaPartenza = true;
	}
	public void makeCellaArrivo(){
		cellaArrivo = true;
	}
	public boolean isFermata() {
		return fermata;
	}
	public boolean isDistributore() {
		// Needs both the stop flag and the exact tipoVia, so a non-stop cell with that tipoVia is
		// not a distributore.
		return fermata && this.tipoVia.equals("distributore");
	}
	public boolean isVigili() {
		return this.tipoVia.equals("vigile");
	}
	public boolean isGrandeCerchio() {
		// The starting cell counts as part of this ring whatever its nomeVia.
		return nomeVia.equals("grande cintura") || isCellaPartenza();
	}
	public boolean isPiccoloCerchio() {
		return nomeVia.equals("piccolo cerchio");
	}
	public boolean isCellaPartenza() {
		return this.cellaPartenza;
	}
	public boolean isCellaArrivo() {
		return this.cellaArrivo;
	}
	
	public int getId() {
		return id;
	}
	
	public int getIdSuccessiva() {
		return idSuccessiva;
	}
	public int getIdPrecedente() {
		return idPrecedente;
	}
	public int getIdInterna() {
		return idInterna;
	}
	public int getIdEsterna() {
		return idEsterna;
	}
	
	// Mazzo corrisponde al colore
	public int getNumeroMazzo() {
		return numero;
	}
	
	private void fasi(boolean _f1, boolean _f2, boolean _f3, boolean _f4, boolean _f5) {
		this.fase1 = _f1;
		this.fase2 = _f2;
		this.fase3 = _f3;
		this.fase4 = _f4;
		this.fase5 = _f5;
	}
	
	/**
	 * Decided by numero alone, the same field getNumeroMazzo returns, so for such a cell
	 * getNumeroMazzo returns 2000.
	 */
	public boolean isRecuperoPunti() {
		return this.numero==2000;
	}
	public boolean isAssicurazione() {
		return this.tipoVia.equals("ina assitalia") || 
				this.tipoVia.equals("generali group") || 
				this.tipoVia.equals("zurich") || 
				this.tipoVia.equals("axa") || 
				this.tipoVia.equals("sara");
	}
	public boolean isCentroTabellone() {
		return this.numero==10000;
	}

	public boolean hasInterna() {
		return getIdInterna()!=-1;
	}
	
	public boolean hasPrev() {
		return idPrecedente!=-1;
	}
	
	public boolean hasNext() {
		return idSuccessiva!=-1;
	}
	
	/**
	 * Looks the cell up by id in the current match's map, as prev and interna do; idSuccessiva may
	 * be -1, so test hasNext first.
	 */
	public Cella next() {
		return PlpApplication.getDataHolderInstance().getCell(PlpApplication.getDataHolderInstance().currentMatch.mappa, idSuccessiva);
	}
	
	public Cella prev() {
		return PlpApplication.getDataHolderInstance().getCell(PlpApplication.getDataHolderInstance().currentMatch.mappa, idPrecedente);
	}
	
	public Cella interna() {
		return PlpApplication.getDataHolderInstance().getCell(PlpApplication.getDataHolderInstance().currentMatch.mappa, idInterna);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawText(">"+id+"<", 0, 0, new Paint());
	}
	
	/**
	 * Every key except p1x and p1y is required; a missing key or a wrong type raises
	 * JSONException, and the method then prints the trace and returns null. cellaPartenza and
	 * cellaArrivo are read as ints, and only the value 1 sets the flag.
	 */
	public static Cella makeFromJSON(JSONObject jobj) {
		Cella temp = null;
		try {
			temp = new Cella(
					jobj.getInt("id"),//idCella, 
					jobj.getString("numero"),//_numero, 
					jobj.getString("tipoVia"),//_tipoVia,
					jobj.getString("nomeVia"),//_nomeVia, 
					jobj.getString("link"),//_link, 
					jobj.getInt("idSuccessiva"),//_idSuccessiva,
					jobj.getInt("idPrecedente"),//_idPrecedente, 
					jobj.getInt("idInterna"),//_idInterna, 
					jobj.getInt("idEsterna"),//_idEsterna,
					jobj.getBoolean("stop"),//_fermata, 
					jobj.getDouble("pCentralex"),//_pCentralex, 
					jobj.getDouble("pCentraley"),//_pCentraley, 
					jobj.has("p1x") ? jobj.getDouble("p1x") : 0,
					jobj.has("p1y") ? jobj.getDouble("p1y") : 0
					);
			
			if (jobj.getInt("cellaPartenza")==1) 
				temp.makeCellaPartenza();
			if (jobj.getInt("cellaArrivo")==1) 
				temp.makeCellaArrivo();
			
			temp.fasi(	
					jobj.getBoolean("fase1"),
					jobj.getBoolean("fase2"),
					jobj.getBoolean("fase3"),
					jobj.getBoolean("fase4"),
					jobj.getBoolean("fase5")
					);
			
			temp.jsonObject = jobj;

		} catch (JSONException e) {
			e.printStackTrace();
			// Also discards a cell the constructor already built when a later key fails, so no
			// half-filled cell is returned on a JSON error.
			temp = null;
		}
		return temp;
	}

	/**
	 * Resets the target's marker to -1, then moves the target to the alternative spot only if the
	 * other player stands on this cell and does not already hold that spot. This keeps the two
	 * tokens from both shifting. A null target gets the plain coordinates.
	 */
	public PointF getCoords(Player target) {
		PointF toReturn = super.getCoords();
		if (target != null)
			target.gotAltPositionOnCell = -1;
		
		// Single-player matches skip the sharing check and keep the base point, with the marker
		// already reset.
		if (PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch() || target==null) 
			return toReturn;
		
		// A local target is checked against the opponent's cell and marker, any other target
		// against the local player's. Example: both tokens are on cell 12 and the opponent's
		// marker is -1, so the local token gets the shifted point and marker 12; when the opponent
		// is placed next, its own marker resets to -1, but the local marker is 12, so it keeps the
		// plain point.
		if (target.isLocalPlayer()) {
			if (this.getId() == PlpApplication.getDataHolderInstance().opponentPlayer.getCellaCorrente().getId() 
					&& this.getId() != PlpApplication.getDataHolderInstance().opponentPlayer.gotAltPositionOnCell) {
				toReturn = this.getAlternativeCoords();
				target.gotAltPositionOnCell = this.getId();
			}
		}
		else { 
			if (this.getId() == PlpApplication.getDataHolderInstance().localPlayer.getCellaCorrente().getId() 
					&& this.getId() != PlpApplication.getDataHolderInstance().localPlayer.gotAltPositionOnCell) {
				toReturn = this.getAlternativeCoords();
				target.gotAltPositionOnCell = this.getId();
			}
		}
		return toReturn;
	}
	
	public PointF getAlternativeCoords() {
		double raggio = 70;
		// Shift the point outward, away from the board centre (2000, 2000)
		double angle = Math.atan2(this.getCoords().y - 2000.0F, this.getCoords().x - 2000.0F);
		return new PointF(
				(float)(this.getCoords().x + raggio * Math.cos(angle)), 
				(float)(this.getCoords().y + raggio * Math.sin(angle))
				);
	}
	
	public boolean isLink() {
		return link.length() > 0;
	}

	public boolean isColore(String colore) {
		// Substring test on tipoVia, not equality.
		return tipoVia.contains(colore);
	}

	public int getSponsor() {
		// Only distributore cells carry the sponsor constant from DomandeActivity; all others
		// return 0.
		return isDistributore() ? DomandeActivity.SPONSOR_ERG : 0;
	}

	public String getColore() {
		return tipoVia;
	}

}

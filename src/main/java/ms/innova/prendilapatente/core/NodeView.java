/*
 * Stores a point scaled by a fixed factor, plus a rotation; draw does nothing.
 */
package ms.innova.prendilapatente.core;

import android.graphics.Canvas;
import android.graphics.PointF;

public class NodeView {

	PointF coords;
	public float rotation;
	
	public NodeView(double x, double y) {
		this((float)x, (float)y);
	}
	
	public NodeView(float x, float y) {
		float fattoreDiScalaMacPorcu = 1.0416666f;
		// Both axes are scaled equally: 480 becomes about 500.
		coords = new PointF(x * fattoreDiScalaMacPorcu, y * fattoreDiScalaMacPorcu);
	}
	
	public PointF getCoords() {
		return coords;
	}

	public void draw(Canvas canvas) {
	}
	
}

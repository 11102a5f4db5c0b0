/*
 * Makes a cell a tap target: a circle around its point, plus a title and a URL taken from its
 * link.
 */
package ms.innova.prendilapatente.items;

public class ClickableNodes {

	public Cella cella;
	public float actionRadius;
	
	public ClickableNodes(Cella _cella) {
		this.cella = _cella;
		actionRadius = 50;
		// The radius stays 50 only when numero is 4; any other cell gets 300.
		if (this.cella.numero!=4)
			actionRadius = 300;
	}
	
	public boolean isTouched(float x, float y) {
		float dx = x - cella.getCoords().x;
		float dy = y - cella.getCoords().y;
		return Math.sqrt(dx*dx + dy*dy) <= actionRadius;
	}
	
	public String getTitle() {
		// Known link substrings give fixed titles; any other link serves as its own title.
		return cella.link.contains("virginradio") ? 
				"Virgin Radio" : 
				cella.link.contains("uniroma1") ? 
						"Uniroma 1" : 
						cella.link.contains("patentiamoci") ?
								"Patentiamoci" : 
								cella.link.contains("marcosimoncelli") ? 
										"Marco Simoncelli Fondazione" : 
										cella.link;
	}
	public String getUrl() {
		return cella.link;
	}
}

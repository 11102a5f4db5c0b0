/*
 * Animates a player's node along a route of cells, one cell per leg, and each leg's time depends
 * on whether it touches a distributore cell. nextStep advances the shared clock. When the clock
 * passes the current leg's end, it moves to the next cell and recomputes the start point, target
 * point and heading. It then positions the node and rotates it along the current leg. The listener
 * gets onProgressMade on each moving step and onCompleted when the route ends. onCompleted is
 * suppressed when onlyProgress is set, which is the default for players that are not the local
 * player.
 */
package ms.innova.prendilapatente.utils;

import android.graphics.PointF;

import ms.innova.prendilapatente.core.Player;
import ms.innova.prendilapatente.core.Router;
import ms.innova.prendilapatente.core.Segnalino;
import ms.innova.prendilapatente.items.Cella;

public class SceneMoveOnRouteAnimation extends SceneAnimation{

	Segnalino node;
	Player player;
	boolean backward = false;
	
	PointF nodeStartPosition; 
	float nodeStartAngle;
	Router.Percorso route;

	float stepDuration = 0;
	int stepsCount = 0;

	float animationStepStartedAt;
	float animationNextAt;
	int currentNodeIndex = 0;

	float nodeNewAngle;
	PointF nodeNextPosition;

	boolean onlyProgress;
	
	onSceneMoveOnRouteAnimationListener mListener;

	public interface onSceneMoveOnRouteAnimationListener {

		public void onCompleted(Router.Percorso route, boolean backward);

		public void onProgressMade(Segnalino node);
	}

	
	public SceneMoveOnRouteAnimation(Player player, Router.Percorso route, int stepDurationMillis, onSceneMoveOnRouteAnimationListener mListener) {
		this(player, route, stepDurationMillis,mListener, false);
	}

	public SceneMoveOnRouteAnimation(Player player, Router.Percorso route, int stepDurationMillis, onSceneMoveOnRouteAnimationListener mListener, boolean backward) {
		this(player, route, stepDurationMillis,mListener, backward, !player.isLocalPlayer()); //se non e' il local player, viene aggiornato solo il progresso
	}
		
	public SceneMoveOnRouteAnimation( Player player, Router.Percorso route, int stepDurationMillis, onSceneMoveOnRouteAnimationListener mListener, boolean backward, boolean onlyProgress) {
		super();
		
		// An empty route leaves totalDuration at 0 and mListener null, so the first nextStep goes
		// straight to the finished branch with no callback.
		if(route.size() <= 0){
			totalDuration = 0;
			return;
		}
		
		stepDuration = stepDurationMillis/1000.0f;
		this.player = player;
		this.node = player.getNode();
		
		// The first leg starts from the current cell's coordinates, not from the node's drawn
		// position.
		nodeStartPosition = new PointF(player.getCellaCorrente().getCoords(player).x, player.getCellaCorrente().getCoords(player).y);
		nodeStartAngle = this.node.getRotation();
		
		this.route = route;
		this.onlyProgress = onlyProgress;
		
		animationStepStartedAt = 0;
		
		// The first leg has no previous cell, so only the target cell decides whether it takes
		// double time.
		animationNextAt = getTransitTime(null, route.get(0));
		nodeNextPosition = new PointF(route.get(0).getCoords(player).x, route.get(0).getCoords(player).y);
		
		stepsCount = route.size();
		nodeNewAngle = (float) Utils.calcRotationAngleInDegrees(nodeStartPosition, nodeNextPosition);
		
		this.mListener = mListener;
		this.backward = backward;
		
		// This call must come after route and stepDuration are set, because getTotalDuration reads
		// both.
		totalDuration = getTotalDuration();
		
		Log.msg(this, "new animation steps : "+stepsCount+ " duration : "+stepDuration+ " tot : "+totalDuration );
		
		currentNodeIndex = 0;
	
	}
	
	

	@Override
	public boolean nextStep(float deltaStep) {

		animationAt += deltaStep;			
		boolean result;
		
		if(animationAt>=totalDuration){

			//interfaccia - callback
			if((mListener != null) && (!onlyProgress)){
				mListener.onCompleted(route, backward);
			}
			
			result = false;
		
		} else {
			
			float perc = (animationAt/totalDuration);
			
			// A leg boundary has been crossed: the cell just reached becomes the new start point
			// and the index advances. Only one boundary is handled per call.
			if(this.animationNextAt <= animationAt){
				
				animationStepStartedAt = this.animationNextAt;
				nodeStartPosition = new PointF(this.route.get(this.currentNodeIndex).getCoords(this.player).x, this.route.get(this.currentNodeIndex).getCoords(this.player).y);
				
				//step di percorso finito, si passa al prossimo.
				currentNodeIndex++;

				// The route can end here before totalDuration is reached. For example, with
				// [distributore, plain] and stepDuration 1, getTotalDuration gives 2 + (1 + 2) =
				// 5, but the legs sum to 2 + 2 = 4.
				if(currentNodeIndex>= route.size()){
					currentNodeIndex = route.size()-1;
					
					//interfaccia - callback
					if((mListener != null) && (!onlyProgress)){
						mListener.onCompleted(route, backward);
					}
					
					return false;
				}
				// The next end is measured from the previous leg's end, not from animationAt, so
				// time left over from the last delta carries into this leg.
				animationNextAt = animationStepStartedAt + getTransitTime(route.get(currentNodeIndex-1), route.get(currentNodeIndex));
				nodeNextPosition = route.get(currentNodeIndex).getCoords(player);
				
				
				
				// The previous target heading becomes the start angle, so rotation continues from
				// where the last leg finished.
				nodeStartAngle = nodeNewAngle;
				nodeNewAngle = (float) Utils.calcRotationAngleInDegrees(nodeStartPosition, nodeNextPosition);
				
				Log.msg(this, "rotating from : "+nodeStartAngle+" to : "+ nodeNewAngle);
				
			}		
			
			// This is the fraction of the current leg elapsed; for a leg from 1.0 to 2.0 s at
			// animationAt 1.25 it gives 0.25.
			float currentStepPerc = (animationAt - animationStepStartedAt)/(animationNextAt-animationStepStartedAt);
			Log.msg(this, currentStepPerc+"% tot :"+perc+"%"+(animationAt)+" - "+animationStepStartedAt+" - "+animationNextAt);
			
			
			float newX = Utils.middlePointPerPercentage(nodeStartPosition.x, nodeNextPosition.x, currentStepPerc);
			float newY = Utils.middlePointPerPercentage(nodeStartPosition.y, nodeNextPosition.y, currentStepPerc);
			
			// Rotation follows a decelerating curve while position moves linearly, so at a leg
			// fraction of 0.25 the turn is already 0.4375 done.
			node.setRotation((float)Utils.middleAnglePerPercentage(nodeStartAngle, nodeNewAngle, Utils.interpolateDecelerate(currentStepPerc)));
			node.setPosition(newX, newY);

			//interfaccia - callback
			if(mListener != null){
				mListener.onProgressMade(node);
			}

			result = true;
		}	

		return result;
		
	}
	
	/**
	 * Adds each cell's transit time, doubled for a distributore, plus a further double step for
	 * every cell that follows a distributore; [plain, distributore, plain] with stepDuration 0.5
	 * gives 0.5 + 1 + (0.5 + 1) = 3.
	 */
	public float getTotalDuration(){
		
		float total = 0;
		Cella lastCell = null;
		for(Cella cella : route){
			
			if(cella.isDistributore()){
				total += stepDuration*2;
			}else{
				total += stepDuration;
			}
			
			if(lastCell!=null){
				if(lastCell.isDistributore()){
					total += stepDuration*2;
				}
			}
			lastCell = cella;
			
		}
		
		
		return total;
	}
	
	/**
	 * A leg takes double time when either end is a distributore; a null previous cell counts as
	 * not being one.
	 */
	public float getTransitTime(Cella cellaPrecedente, Cella cella){
		if(cella.isDistributore() || (cellaPrecedente != null && cellaPrecedente.isDistributore())){
			return stepDuration*2;
		}
		return stepDuration;
	}

}

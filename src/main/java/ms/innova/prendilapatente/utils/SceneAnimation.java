package ms.innova.prendilapatente.utils;

/**
 * animationAt and totalDuration share the unit of deltaStep. The subclasses here set totalDuration
 * in seconds.
 */
public class SceneAnimation {
	
	float animationAt = 0;
	float totalDuration = 0;
	
	
	//ritorna true se ha altri step. False se e' completata.
	public boolean nextStep(float deltaStep){
		return false;
	}
}

/*
 * Moves an OrthographicCamera from where it stood at construction to a Sprite's position over a
 * fixed time, easing in and out. It also reports a zoom going from the start value to the end
 * value. The caller feeds elapsed time into nextStep each frame until it returns false. Each call
 * passes the new scale to the listener, and the final call also sends the finished callback. The
 * scale is only handed to the listener and is never applied to the camera here.
 */
package ms.innova.prendilapatente.utils;

import android.graphics.PointF;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class CenterCameraOnNodeAnimation extends SceneAnimation {

	OrthographicCamera cameraToCenter;
	PointF cameraStartPosition;
	Sprite cameraEndPosition;
	float startScale, endScale;
	onCenterCameraOnNodeAnimationListener mListener;


	public CenterCameraOnNodeAnimation(
			OrthographicCamera cameraToCenter, Sprite cameraEndPosition, float currentZoom, float newZoom, int durationInMillis, onCenterCameraOnNodeAnimationListener listener) {
		super();

		this.cameraToCenter = cameraToCenter;
		// The duration is kept in seconds, so deltaStep in nextStep must be in seconds too; for
		// example, 500 ms gives 0.5.
		this.totalDuration = durationInMillis/1000.0f;
		mListener = listener;
		startScale = currentZoom;
		endScale =newZoom;
		this.cameraEndPosition = cameraEndPosition;
		// The start is copied now, so the path runs from the camera's position at construction,
		// not from where it is when stepping begins.
		cameraStartPosition = new PointF(cameraToCenter.position.x, cameraToCenter.position.y);
	}

	public interface onCenterCameraOnNodeAnimationListener {

		public void onCenterCameraOnNodeAnimationProgressMade(
				float newScale);

		public void onCenterCameraOnNodeAnimationFinisched();

	}

	@Override
	public boolean nextStep(float deltaStep) {
		boolean result = false;
		animationAt += deltaStep;

		// Past the duration the camera snaps to the sprite's exact position and the end scale, so
		// a large final delta never stops it short.
		if(animationAt > totalDuration){

			cameraToCenter.position.x = cameraEndPosition.getX();
			cameraToCenter.position.y = cameraEndPosition.getY();
			mListener.onCenterCameraOnNodeAnimationProgressMade(endScale);
			mListener.onCenterCameraOnNodeAnimationFinisched();
			result = false;
		}else{

			float perc = (animationAt/totalDuration);
			perc = Utils.interpolateAccelerateDecelerate(perc);
			float newX = Utils.middlePointPerPercentage(cameraStartPosition.x, cameraEndPosition.getX(), perc);
			float newY = Utils.middlePointPerPercentage(cameraStartPosition.y, cameraEndPosition.getY(), perc);

			cameraToCenter.position.x = newX;
			cameraToCenter.position.y = newY;

			// Scale is blended with the eased fraction: with start 1, end 2 and perc 0.25, 2 + (1
			// - 2) * 0.75 = 1.25.
			mListener.onCenterCameraOnNodeAnimationProgressMade((endScale + (startScale-endScale)*(1-perc)));

			result = true;
		}		

		return result;
	}




}

/*
 * Runs the libGDX map scene: a tiled city map with the player's token, plus the opponent's in
 * multiplayer. create must run first, because it builds the camera, batch and map renderer that
 * render and the other methods use. Each frame, render advances the queued animations and drops
 * the finished ones, applies zoom, then draws the map and tokens. Touch gestures pan and zoom the
 * camera and open links for tapped clickable nodes. Every camera change goes through the zoom and
 * position clamps, and actionsPropagator receives load, touch and link callbacks.
 */
package ms.innova.prendilapatente.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapRenderer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import ms.innova.prendilapatente.DataHolder;
import ms.innova.prendilapatente.PlpApplication;
import ms.innova.prendilapatente.interfaces.ActionsPropagator;
import ms.innova.prendilapatente.items.ClickableNodes;
import ms.innova.prendilapatente.utils.CenterCameraOnNodeAnimation;
import ms.innova.prendilapatente.utils.SceneAnimation;
import ms.innova.prendilapatente.utils.SceneMoveOnRouteAnimation;

public class GameCore extends ApplicationAdapter implements CenterCameraOnNodeAnimation.onCenterCameraOnNodeAnimationListener {

	private SpriteBatch batch;
	private OrthographicCamera camera;
	private TiledMap map;
	private TiledMapRenderer renderer;
	private BitmapFont font;
	private ShapeRenderer shapeRenderer;
	private InputMultiplexer inputMultiplexer;
	/**
	 * Copied into camera.zoom on every render, so gestures and animations only change this field;
	 * a larger value shows more of the map.
	 */
	public float zoom = 1.0f;
	public float zoomMAX = 1f;
	public float zoomMIN = 0.4f;
	/**
	 * Half the screen width and height in pixels, used by rearrangeCamera to find the visible
	 * half-extent at the current zoom.
	 */
	float wHalf, hHalf;
	public static final int STEP_DURATION = 500;
	/**
	 * The one camera animation allowed at a time; while it is set, focusOnNode does nothing.
	 */
	CenterCameraOnNodeAnimation runningCameraAnimation = null;
	Segnalino segnalinoPlayer;
	Segnalino segnalinoOpponent;
	private ArrayList<SceneAnimation> animations = new ArrayList<SceneAnimation>();
	private ArrayList<ClickableNodes> clickableNodes = new ArrayList<ClickableNodes>();
	public ActionsPropagator actionsPropagator;
	private MyGestureHandler gestureHandler;

	/**
	 * With a null listener, the clickable node list stays empty and no callbacks fire. Otherwise
	 * currentMatch must already be set, since its map id selects the links.
	 */
	public GameCore(ActionsPropagator mListener) {
		if (mListener != null) {
			actionsPropagator = mListener;
			clickableNodes = PlpApplication.getDataHolderInstance().getLinks(PlpApplication.getDataHolderInstance().currentMatch.mappa);
		}
	}

	@Override
	public void create () {
		final float w = Gdx.graphics.getWidth();
		final float h = Gdx.graphics.getHeight();
		shapeRenderer = new ShapeRenderer();
		Gdx.app.setLogLevel(Application.LOG_DEBUG);

		wHalf = w / 2;
		hHalf = h / 2;

		initaliseInputProcessors();

		// Makes the visible height span 4000 world units at maximum zoom and 1000 at minimum: for
		// h = 800, zoomMAX = 5 (800*5 = 4000) and zoomMIN = 1.25.
		zoomMAX = 4000 / h;
		zoomMIN = 1000 / h;

		camera = new OrthographicCamera();
		camera.setToOrtho(false, w, h);
		// Starts the camera at the centre of the 4000x4000 map.
		camera.position.x = 2000;
		camera.position.y = 2000;
		camera.update();

		segnalinoPlayer = new Segnalino(Segnalino.purificate(PlpApplication.getDataHolderInstance().localPlayer.getSegnalino()));
		PlpApplication.getDataHolderInstance().localPlayer.bindSegnalino(segnalinoPlayer);
		segnalinoPlayer.setSize(100, 100);
		segnalinoPlayer.setOrigin(50f, 50f);
		segnalinoPlayer.setStartCell(PlpApplication.getDataHolderInstance().localPlayer.getCellaPartenza());

		// The opponent token exists only in multiplayer; render and dispose check it for null.
		if (!PlpApplication.getDataHolderInstance().currentMatch.isSinglePlayerMatch()) {
			segnalinoOpponent = new Segnalino(Segnalino.purificate(PlpApplication.getDataHolderInstance().opponentPlayer.getSegnalino()));
			PlpApplication.getDataHolderInstance().opponentPlayer.bindSegnalino(segnalinoOpponent);
			segnalinoOpponent.setSize(100, 100);
			segnalinoOpponent.setOrigin(50f, 50f);
			segnalinoOpponent.setStartCell(PlpApplication.getDataHolderInstance().opponentPlayer.getCellaPartenza());
		}
		
		font = new BitmapFont();
		batch = new SpriteBatch();

		String nomeMappa = null;
		// Only the Roma and Milano ids choose a map file; any other id loads no map and skips
		// onLoad.
		switch (PlpApplication.getDataHolderInstance().currentMatch.mappa) {
			case DataHolder.Roma : nomeMappa = "roma.tmx"; break;
			case DataHolder.Milano : nomeMappa = "milano.tmx"; break;
		}
		if (nomeMappa != null) {
			map = new TmxMapLoader().load(nomeMappa);
			renderer = new OrthogonalTiledMapRenderer(map, 1f);
			PlpApplication.getDataHolderInstance().localPlayer.bindSegnalino(segnalinoPlayer);
			if (actionsPropagator != null)
				actionsPropagator.onLoad();
		}
	}

	public void initaliseInputProcessors() {
		inputMultiplexer = new InputMultiplexer();
		// Replaces the app-wide input processor, so the gesture detector becomes the only receiver
		// of touch input.
		Gdx.input.setInputProcessor(inputMultiplexer);
		gestureHandler = new MyGestureHandler();
		inputMultiplexer.addProcessor(new GestureDetector(gestureHandler));
	}
	
	@Override
	public void render () {
		try {
			// Keeps only the animations whose nextStep returned true for this frame's delta, so an
			// animation signals completion by returning false. If a step throws, the old list is
			// kept and every animation is stepped again next frame.
			ArrayList<SceneAnimation> newAnimations = new ArrayList<SceneAnimation>();
			for (SceneAnimation animation : animations) {
				if (animation.nextStep(Gdx.graphics.getDeltaTime()))
					newAnimations.add(animation);
			}
			animations = newAnimations;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.zoom = zoom;
		camera.update();

		renderer.setView(camera);
		renderer.render();

		// Draws the tokens in world coordinates after the map, so they appear on top of it.
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		segnalinoPlayer.draw(batch);
		if (segnalinoOpponent != null)
			segnalinoOpponent.draw(batch);

		batch.end();
	}
	
	@Override
	public void dispose () {
		batch.dispose();
		map.dispose();
		shapeRenderer.dispose();
		font.dispose();
		((OrthogonalTiledMapRenderer) renderer).dispose();
		segnalinoPlayer.getTexture().dispose();
		if (segnalinoOpponent != null)
			segnalinoOpponent.getTexture().dispose();
	}

	public void moveNodeOnRoute(Player player, Router.Percorso percorso, SceneMoveOnRouteAnimation.onSceneMoveOnRouteAnimationListener listener) {
		moveNodeOnRoute(player, percorso, listener, false);
	}

	public void moveNodeOnRoute(Player player, Router.Percorso percorso, SceneMoveOnRouteAnimation.onSceneMoveOnRouteAnimationListener listener, boolean backward) {
		// Each step of the route takes STEP_DURATION (500) per the animation; backward is passed
		// through unchanged.
		animations.add(new SceneMoveOnRouteAnimation(player, percorso, STEP_DURATION, listener, backward));
	}
	
	public void centerCameraOnNode(Player player) {
		// Removes the previous camera animation so that two animations never drive the camera at
		// once.
		if (runningCameraAnimation != null && animations.contains(runningCameraAnimation))
			animations.remove(runningCameraAnimation);
		// Animates toward the player's node, starting from the current zoom and heading to
		// zoomMIN, and reports progress back through this class's listener methods.
		runningCameraAnimation = new CenterCameraOnNodeAnimation(camera, player.getNode(), zoom, zoomMIN, 1000, this);
		animations.add(runningCameraAnimation);
	}
	
	public void setCenter(Segnalino node) {
		camera.position.x = node.getX();
		camera.position.y = node.getY();
		// Clamped immediately so that the new centre never exposes space beyond the map edge.
		rearrangeCamera();
	}

	public void focusOnNode(Segnalino node) {
		// Skipped while a centring animation runs, so the two do not fight over the camera.
		if (runningCameraAnimation == null)
			setCenter(node);
	}
	
	@Override
	public void onCenterCameraOnNodeAnimationProgressMade(float newZoom) {
		// Zoom is clamped first because the position clamp depends on the current zoom.
		rearengeZoom(newZoom);
		rearrangeCamera();
	}

	@Override
	public void onCenterCameraOnNodeAnimationFinisched() {
		// Clearing this lets focusOnNode move the camera again.
		runningCameraAnimation = null;
	}
	
	private void rearengeZoom(float newZoomValue) {
		// For example, with h = 800 a requested zoom of 6 becomes 5 and 1 becomes 1.25.
		zoom = MathUtils.clamp(newZoomValue, zoomMIN, zoomMAX);
	}
	
	// Keeps the visible area inside the 4000x4000 map
	private void rearrangeCamera() {
		// For wHalf = 540 and zoom = 2, x is kept within [1080, 2920], so the visible 2160 units
		// stay inside 0 to 4000.
		if (camera.position.x > 4000 - wHalf * zoom)
			camera.position.x = 4000 - wHalf * zoom;
		else if (camera.position.x < wHalf * zoom)
			camera.position.x = wHalf * zoom;


		if (camera.position.y > 4000 - hHalf * zoom)
			camera.position.y = 4000 - hHalf * zoom;
		else if (camera.position.y < hHalf * zoom)
			camera.position.y = hHalf * zoom;

	}
	
	class MyGestureHandler implements GestureDetector.GestureListener {
		
		public float initialScale = 1;
		
		
		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			// Records the zoom at the start of a touch so a later pinch scales relative to it, not
			// to a value that changes during the gesture.
			initialScale = zoom;
			if (GameCore.this.actionsPropagator != null)
				actionsPropagator.touchedGame();
			// Returning false leaves the event unconsumed, so tap, pan and zoom detection can
			// still follow.
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button) {
			Vector3 touchPos = new Vector3(x, y, 0);
			// Converts screen pixels to map coordinates so the touch can be compared with node
			// positions.
			camera.unproject(touchPos);
			for (ClickableNodes node : clickableNodes) {
				if (node.isTouched(touchPos.x, touchPos.y)) {
					// Every node containing the point fires a link, so overlapping nodes each
					// report. With no listener the list is empty and this line is never reached.
					actionsPropagator.link(node.getTitle(), node.getUrl());
				}
			}
			return false;
		}

		@Override
		public boolean longPress(float x, float y) {
			return false;
		}

		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			Vector3 touchPos = new Vector3(x, y, 0);
			camera.unproject(touchPos);
			// Screen deltas are scaled by zoom into world units: at zoom 2, a 10-pixel drag moves
			// the camera 20 units. Y is added because screen y grows downward while world y grows
			// upward.
			camera.position.x -= zoom * deltaX;
			camera.position.y += zoom * deltaY;
			rearrangeCamera();
			return true;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean zoom(float initialDistance, float distance) {
			// Spreading the fingers from 100 to 200 pixels gives a ratio of 0.5, so an
			// initialScale of 2 becomes zoom 1, which zooms in.
			float ratio = initialDistance / distance;
			rearengeZoom(initialScale * ratio);
			rearrangeCamera();
			return true;
		}

		@Override
		public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
			return false;
		}

		@Override
		public void pinchStop() {
		}
		
	}

}

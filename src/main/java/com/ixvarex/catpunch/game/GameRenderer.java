/*
 * Draws the game on a SurfaceView from a background thread at about 30 frames per second, and
 * turns upward swipes into punches that score points, call updateLife or show hit and miss
 * effects. The constructor derives scale factors from the display size against a 640x847 layout,
 * then decodes and scales bitmaps and builds the game objects from them. resume() starts the loop
 * thread, pause() stops it and waits for it, and each frame redraws every object in a fixed order.
 * Gesture callbacks on the UI thread and the loop thread share the same game objects. Once
 * setLastUpdate(true) is seen, the loop draws one more frame, finishes the activity and opens the
 * game-over screen.
 */
package com.ixvarex.catpunch.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixvarex.catpunch.R;
import com.ixvarex.catpunch.game.objects.CatBodyObject;
import com.ixvarex.catpunch.game.objects.CatHandObject;
import com.ixvarex.catpunch.game.objects.CatObject;
import com.ixvarex.catpunch.game.objects.GameObject;
import com.ixvarex.catpunch.game.objects.HitObject;
import com.ixvarex.catpunch.game.objects.MouseObject;
import com.ixvarex.catpunch.game.objects.TargetObject;
import com.ixvarex.catpunch.screen.GameOverScreen;
import com.ixvarex.catpunch.screen.GameScreen;
import com.ixvarex.socialmedialibrary.tools.ScoreManager_IxvaRexSocialMediaLibrary;

import java.util.Random;

public class GameRenderer extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	// Graphic Component
	private SurfaceHolder holder;
	private Bitmap imageBackGround;
	private Bitmap imageCatBody;
	private Bitmap imageCatHand;
	private Bitmap[] imageTarget;
	private Bitmap imageBoxingHit;
	private Bitmap[] imageBoxingHit2;
	private Bitmap imageBoxingMiss;
	private Bitmap[] imageMouse;
	private Bitmap imageCatBodySmile;
	private Thread myThread = null;

	private GameObject gameBackGround;
	private CatObject gameCatObject;
	private TargetObject gameTargetObject;
	private HitObject gameHitObject;
	private HitObject gameHitObject2;
	private HitObject gameMissObject;
	private MouseObject gameMouseObject;

	/**
	 * Hit and miss effects are drawn at twice their scaled bitmap size; their positions are given
	 * in the 640x847 layout and multiplied by scaleX and scaleY.
	 */
	private final float HIT_OBJECT_SIZE_MULTIPLIER = 2.0F;
	private final int HIT_OBJECT_X_LOCATION = 40;
	private final int HIT_OBJECT_Y_LOCATION = 190;
	private final int HIT_OBJECT_X_LOCATION2 = 270;
	private final int HIT_OBJECT_Y_LOCATION2 = 220;
	/**
	 * Score changes passed to GameScreen.updateScore for a normal target, a miss, a special target
	 * and a mouse hit.
	 */
	private final int NORMAL_POINT_SCORE = 1;
	private final int MISS_POINT_SCORE = -1;
	private final int SPECIAL_POINT_SCORE = 5;
	private final int MOUSE_POINT_SCORE = 3;
	private final int SCREEN_WIDTH = 640;
	private final int SCREEN_HEIGHT = 847;

	private Context context;
	/**
	 * Ratio of the real display to the 640x847 layout; a 1280-pixel-wide display gives scaleX =
	 * 1280 / 640 = 2.0, so HIT_OBJECT_X_LOCATION 40 becomes 80.
	 */
	private float scaleX;
	private float scaleY;

	/**
	 * Written by pause, resume and the loop itself, and read by the loop thread, so it is
	 * volatile.
	 */
	private volatile boolean running = false;
	private Random random;
	/**
	 * Set from outside through setLastUpdate; run reads it after each frame to decide when to end
	 * the game.
	 */
	private boolean lastUpdate = false;

	public GameRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		// Gesture Dectection
		final GestureDetector gestureDetector = new GestureDetector(context,
				new MyGestureDetector());
		// The gesture detector only reports the fling if it also receives the later move and up
		// events, which depends on onDown returning true.
		OnTouchListener gestureListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.setOnTouchListener(gestureListener);

		// Animation
		holder = getHolder();
		// The context must be an Activity here and a GameScreen in the gesture handler, or these
		// casts throw ClassCastException.
		int frameWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		int frameHeight = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight();
		scaleX = (float) frameWidth / SCREEN_WIDTH;
		scaleY = (float) frameHeight / SCREEN_HEIGHT;

		// The bitmaps must exist before initializeObjects, which reads their sizes; both need
		// scaleX and scaleY already set.
		initializeBitmaps();
		initializeObjects();

		random = new Random();

	}

	private void initializeBitmaps() {
		imageBackGround = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.game_back02);
		imageCatBody = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cat_body02);
		imageCatHand = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.cat_hand02);
		Bitmap[] imageJarashi = { BitmapFactory.decodeResource(
				context.getResources(), R.drawable.item_jarashi),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_jarashi02),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_jarashi03),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_jarashi04),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_jarashi05),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_jarashi06),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.item_frank) };

		// Target: scale every image to the size of the first one
		int jarashiWidth = (int) (imageJarashi[0].getWidth() * scaleX);
		// Every target image gets the first image's size: for a 100x120 first image and scale 1.5
		// x 2.0, all frames become 150x240.
		int jarashiHeight = (int) (imageJarashi[0].getHeight() * scaleY);

		imageTarget = new Bitmap[imageJarashi.length];
		for (int i = 0; i < imageJarashi.length; i++) {
			imageTarget[i] = Bitmap.createScaledBitmap(imageJarashi[i],
					jarashiWidth, jarashiHeight, true);
			// Only the unscaled decoded copy is recycled; imageTarget keeps the scaled result.
			imageJarashi[i].recycle();
		}

		// Hit
		imageBoxingHit = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.hit);
		imageBoxingHit2 = new Bitmap[] {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.score_1),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.score_3),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.highscore_5) };
		imageBoxingMiss = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.batu);

		// MOUSE
		imageMouse = new Bitmap[] {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.mouse01),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.mouse02),
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.mouse03) };

		// Smiling cat body
		imageCatBodySmile = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.cat_body_2);

	}

	private void initializeObjects() {
		gameBackGround = new GameObject(imageBackGround, 0, 0) {
			@Override
			public void move(Canvas canvas) {
			}

		};
		gameCatObject = new CatObject(new CatHandObject(imageCatHand, 0, 0),
				new CatBodyObject(imageCatBody, 0, 0), imageCatBodySmile);
		// The target starts on the first frame and receives the whole imageTarget array so it can
		// change images later.
		gameTargetObject = new TargetObject(imageTarget[0],
				imageTarget[0].getWidth(), imageTarget[0].getHeight(), false,
				imageTarget, context);

		// Hit Object
		gameHitObject = new HitObject(imageBoxingHit, (int) (imageBoxingHit
				.getWidth() * scaleX * HIT_OBJECT_SIZE_MULTIPLIER),
				(int) (imageBoxingHit.getHeight() * scaleY * HIT_OBJECT_SIZE_MULTIPLIER));
		// Example: at scaleX 1.5 the hit effect sits at x = (int) (40 * 1.5) = 60.
		gameHitObject.setxLocation((int) (HIT_OBJECT_X_LOCATION * scaleX));
		gameHitObject.setyLocation((int) (HIT_OBJECT_Y_LOCATION * scaleY));

		gameHitObject2 = new HitObject(imageBoxingHit2[0],
				(int) (imageBoxingHit2[0].getWidth() * scaleX * HIT_OBJECT_SIZE_MULTIPLIER),
				(int) (imageBoxingHit2[0].getHeight() * scaleY * HIT_OBJECT_SIZE_MULTIPLIER));
		// The second hit effect and the miss effect share one position, and both animate along the
		// y axis.
		gameHitObject2.setxLocation((int) (HIT_OBJECT_X_LOCATION2 * scaleX));
		gameHitObject2.setyLocation((int) (HIT_OBJECT_Y_LOCATION2 * scaleY));
		gameHitObject2.setAnimateYAxis(true);

		gameMissObject = new HitObject(imageBoxingMiss,
				(int) (imageBoxingMiss.getWidth() * scaleX * HIT_OBJECT_SIZE_MULTIPLIER),
				(int) (imageBoxingMiss.getHeight() * scaleY * HIT_OBJECT_SIZE_MULTIPLIER));
		gameMissObject.setxLocation((int) (HIT_OBJECT_X_LOCATION2 * scaleX));
		gameMissObject.setyLocation((int) (HIT_OBJECT_Y_LOCATION2 * scaleY));
		gameMissObject.setAnimateYAxis(true);

		// Mouse
		gameMouseObject = new MouseObject(imageMouse[0],
				(int) (imageMouse[0].getWidth() * scaleX),
				(int) (imageMouse[0].getHeight() * scaleY), imageMouse, context);

	}

	@Override
	public void run() {
		// Counts frames drawn after lastUpdate is seen: it goes 0 to 1 on the first such frame,
		// and on the next frame the check passes and the game ends.
		int framesAfterLastUpdate = 0; // This is to ensure one more time after last
								// update
		while (running) {
			// Frames are only drawn while the surface exists; lockCanvas needs a valid surface.
			if (holder.getSurface().isValid()) {
				long startTime = System.currentTimeMillis();
				Canvas canvas = holder.lockCanvas();
				drawCanvasObjects(canvas);
				holder.unlockCanvasAndPost(canvas);
				long finishedTime = System.currentTimeMillis();
				long timeElapsed = finishedTime - startTime;
				try {
					// Keep a frame time of about 33 ms
					if (timeElapsed < 33) {
						// Sleeps for the rest of a 33 ms frame: a frame that took 10 ms sleeps 23
						// ms, and one over 33 ms does not sleep.
						Thread.sleep(33 - timeElapsed);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (lastUpdate) {
					if (framesAfterLastUpdate >= 1) {
						// Clearing running stops this loop after the current iteration, so the
						// activity is finished and the game-over screen started only once.
						running = false;
						((Activity) context).finish();
						((Activity) context).startActivity(new Intent(context,
								GameOverScreen.class));
					}
					framesAfterLastUpdate++;
				}
			}
		}
	}

	private void drawCanvasObjects(Canvas canvas) {
		gameBackGround.update(canvas);
		// The mouse is updated first; the target is only drawn while the mouse is not shown, and
		// the cat and effect overlays are drawn last so they appear on top.
		gameMouseObject.update(canvas);
		if (gameMouseObject.isShown()) {
		} else {
			gameTargetObject.update(canvas);
		}
		gameCatObject.update(canvas);
		gameHitObject.update(canvas);
		gameHitObject2.update(canvas);
		gameMissObject.update(canvas);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * An up swipe needs more than 120 px of upward travel, more than 200 px/s vertical speed
		 * and no more than 250 px of sideways drift; for example, moving from y 600 to y 450 with
		 * 30 px drift passes if fast enough.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// UP SWIPE
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
					// The cat punches on every up swipe; the branches below only decide the
					// outcome.
					gameCatObject.punch();
					// The target counts only while the mouse is not hittable; otherwise the mouse
					// branch, or else the miss branch, is tried.
					if (gameTargetObject.isHittable()
							&& !gameMouseObject.isHittable()) {
						switch (gameTargetObject.getTargetType()) {
						case NORMAL:
							((GameScreen) context).updateScore(NORMAL_POINT_SCORE);
							((GameScreen) context).playSound(GameScreen.SoundType.PUNCH);

							gameHitObject2.setBitmap(imageBoxingHit2[0]);
							gameHitObject2.setShown(true);
							gameHitObject.setShown(true);
							break;
						// A fake target shows the miss effect and calls updateLife(true) without
						// changing the score.
						case FAKE:
							((GameScreen) context).updateLife(true);
							((GameScreen) context).playSound(GameScreen.SoundType.MISS);

							gameMissObject.setShown(true);
							break;
						case SPECIAL:
							((GameScreen) context).updateScore(SPECIAL_POINT_SCORE);
							((GameScreen) context).playSound(GameScreen.SoundType.SPECIAL);
							gameHitObject2.setBitmap(imageBoxingHit2[2]);
							gameHitObject2.setShown(true);
							gameHitObject.setShown(true);
							break;
						default:
							break;
						}
						// Summon Mouse
						if ((random.nextInt(100) < 10 && gameMouseObject
								.getState() == MouseObject.State.RUNNING)) {
							// Show Mouse
							showMouse();
						}
						// Change target type
						gameTargetObject.changeTargetType();

					} else if (gameMouseObject.isShown()
							&& gameMouseObject.isHittable()
							&& gameMouseObject.getState() == MouseObject.State.RUNNING) {
						gameHitObject2.setBitmap(imageBoxingHit2[1]);
						gameHitObject2.setShown(true);
						gameHitObject.setShown(true);

						// A mouse hit moves the mouse to HIT, so it cannot be hit again until it
						// returns to RUNNING.
						gameCatObject.setSmile();

						gameMouseObject.setState(MouseObject.State.HIT);
						((GameScreen) context).updateScore(MOUSE_POINT_SCORE);
						((GameScreen) context).updateLife(false);

						((GameScreen) context).playSound(GameScreen.SoundType.SPECIAL);
					} else {
						((GameScreen) context).playSound(GameScreen.SoundType.MISS);

						gameMissObject.setShown(true);
						deductScore();
					}
				}
			} catch (Exception e) {
				// Any exception inside the swipe handling, including a bad stored score in
				// deductScore, is caught here and the swipe is otherwise ignored.
				e.printStackTrace();
			}
			// The result is always false, whatever happened above.
			return false;
		}

		private void deductScore() {
			// Reads the stored score as a string and parses it; above zero the miss costs one
			// point, otherwise it calls updateLife(true) as a fake target does.
			if (Integer.parseInt(
					ScoreManager_IxvaRexSocialMediaLibrary.getUserScore(context,
							null)) > 0) {
				((GameScreen) context).updateScore(MISS_POINT_SCORE);
			} else {
				((GameScreen) context).updateLife(true);
			}
		}
	}

	public void pause() {
		running = false;
		try {
			// Waits for the loop thread to finish its current frame, so nothing draws after pause
			// returns.
			myThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
		// A finished Thread cannot be restarted, so resume always creates a new one.
		myThread = null;
	}

	public void resume() {
		running = true;
		myThread = new Thread(this);
		myThread.start();
	}

	public boolean isPaused() {
		// Also true after the loop stops itself at the end of the game.
		return !running;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The game objects draw these same bitmaps, so nothing may be drawn once they are
		// recycled.
		cleanUpResources();

	}

	/**
	 * Recycles every bitmap field that is not null, including each element of the arrays.
	 */
	private void cleanUpResources() {
		// Clean Up Resources
		if (imageCatBodySmile != null) {
			imageCatBodySmile.recycle();
		}
		if (imageMouse != null) {
			for (int i = 0; i < imageMouse.length; i++) {
				imageMouse[i].recycle();
			}
		}
		if (imageBoxingMiss != null) {
			imageBoxingMiss.recycle();
		}
		if (imageBoxingHit2 != null) {
			for (int i = 0; i < imageBoxingHit2.length; i++) {
				imageBoxingHit2[i].recycle();
			}
		}
		if (imageBoxingHit != null) {
			imageBoxingHit.recycle();
		}
		if (imageTarget != null) {
			for (int i = 0; i < imageTarget.length; i++) {
				imageTarget[i].recycle();
			}
		}
		if (imageCatHand != null) {
			imageCatHand.recycle();
		}
		if (imageCatBody != null) {
			imageCatBody.recycle();
		}
		if (imageBackGround != null) {
			imageBackGround.recycle();
		}
	}

	public boolean isLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(boolean lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	private void showMouse() {
		gameMouseObject.setShown(true);
		// The float cast keeps the fraction: a rotate increment of 5 gives 5 / 3 = 1.67, and with
		// an x increment of 6 the mouse gets (int) (6 * 1.67) = 10.
		float increaseSpeed = ((float) gameTargetObject.getRotateIncrement() / 3);
		gameMouseObject.setIncreasingIncrement((int) (gameMouseObject
				.getxIncrement() * increaseSpeed * 1));
	}

}

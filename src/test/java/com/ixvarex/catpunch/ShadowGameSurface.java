package com.ixvarex.catpunch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for the game surface: Robolectric's SurfaceView holder has no surface, so
 * this one gives a valid Surface and a Canvas over a Bitmap of the view's size (the display's
 * before layout). The last posted frame is drawn where the view is, so screenshots show it.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView view;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected void draw(Canvas canvas) {
		dispatchDraw(canvas);
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		synchronized (holder) {
			if (holder.frame != null) canvas.drawBitmap(holder.frame, 0, 0, null);
		}
	}

	/** The last frame the game posted, or null before the first. */
	public Bitmap getFrame() {
		synchronized (holder) {
			return holder.frame == null ? null : holder.frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private class Holder implements SurfaceHolder {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};
		private Bitmap drawing;
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
			int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
			if (drawing == null || drawing.getWidth() != w || drawing.getHeight() != h) {
				drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				frame = drawing.copy(Bitmap.Config.ARGB_8888, false);
			}
			view.postInvalidate();
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}

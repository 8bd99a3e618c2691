package com.ixvarex.socialmedialibrary.special;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameRenderer extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	private Paint paint;
	private SurfaceHolder holder;
	private Thread myThread = null;
	private volatile boolean running = false;

	//CONSTRUCTOR
	public GameRenderer(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		paint = new Paint();
		holder = getHolder();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cleanUpResources();
	}

    private void cleanUpResources()
    {
		
	}

    /**
     * Render loop paced to about 30 frames per second. It runs only while running is true. It draws
     * only when the surface is valid.
     */
    @Override
    public void run() 
    {
    	long timediff;
    	long lastUpdateTime;
    	long currentTime;
    	Canvas canvas;
     	while (running)
     	{
     		if (holder.getSurface().isValid())
     		{
     			currentTime = System.currentTimeMillis();
    			canvas = holder.lockCanvas();
    			// lockCanvas gives null when the surface went away after the check.
    			if (canvas != null)
     				holder.unlockCanvasAndPost(canvas);
     			lastUpdateTime = System.currentTimeMillis();
         		timediff = lastUpdateTime - currentTime;
        		// If posting the frame took 10 ms, the thread sleeps 33 - 10 = 23 ms. A frame that
        		// took 33 ms or more is followed by no sleep.
        		if (timediff < 33) //we aim to 30 fps so 1000 / 30 = 33.33
        		{
        			try {
        				Thread.sleep(33 - timediff);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
        		}
     		}
     	}
    }
    
    public void pause() 
    {
    	// Clearing running first lets run() leave its loop, so join() can return. Call this only
    	// after resume(), because myThread is null before that.
    	running = false;
    	try {
			myThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	myThread = null;
    }
    
    public void resume() 
    {
    	// Set running before starting the thread, or run() would see false and exit at once.
    	running = true;
    	myThread = new Thread(this);
    	myThread.start();
    }
}

package jp.co.valraria.library.layout;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Convenience class for reading the metrics of the default display.
 */
public class DisplayUtil {
	private DisplayMetrics displayMetrics;
	
	/**
	 *
	 * @param activity The {@link Activity} instance particular to the current context.
	 */
	public DisplayUtil(Activity activity){
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);	
	}
	
	/**
	 *
	 * @return The screen width in pixels
	 */
	public int getWidthPixels(){
		return displayMetrics.widthPixels;
	}
	
	/**
	 *
	 * @return The screen height in pixels
	 */
	public int getHeightPixels(){
		return displayMetrics.heightPixels;
	}
	
	/**
	 * 
	 * @return The minimum of the screen width and the height
	 */
	public int getShortPixels(){
		
		if(getWidthPixels() > getHeightPixels()){
			return getHeightPixels();
		}else{
			return getWidthPixels();
		}
	}
	/**
	 *
	 * @return The logical density of the display
	 */
	public float getDensity(){
		
		return displayMetrics.density;
	}
}

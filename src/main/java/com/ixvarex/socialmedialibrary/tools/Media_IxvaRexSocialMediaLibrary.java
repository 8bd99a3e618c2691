/*
 * Two UI helpers: one pulls a single still frame from a video at a given time, the other shows an
 * integer as a row of digit images. The frame helper opens a MediaMetadataRetriever, asks for the
 * frame nearest timeUs, releases the retriever in every case and returns null if reading failed.
 * The digit helper reverses the number's characters so index 0 holds the ones digit, then, on the
 * UI thread, sets each ImageView to the drawable for its digit.
 */
package com.ixvarex.socialmedialibrary.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import org.apache.commons.lang3.ArrayUtils;

public class Media_IxvaRexSocialMediaLibrary {

    /**
    * Returns a frame of video.
    * @param context
    * @param videoUri
    * @param timeUs
    * 
    * @return the frame
    * */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap getBitmapFrameFromVideoFile_MediaMetadataRetriever(Context context, Uri videoUri, long timeUs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap=null;
		try {
			retriever.setDataSource(context, videoUri);
			// timeUs is in microseconds, so 2 seconds is 2000000; OPTION_CLOSEST picks the frame
			// nearest that time rather than a nearby key frame.
			bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				// Release sits in finally so the retriever is freed whether or not a frame was
				// read.
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
    }
    /**
    * Shows the Integer in an array of ImageViews
    * */
    public static void numbersToBitmap(Activity activity, final ImageView[] iv_number, final int[] numbersResourceId, int number)
    {
    	final char[] numberString = Integer.toString(number).toCharArray();
        // Reversing ties view i to the 10^i place: 305 becomes 5,0,3, so iv_number[0] shows 5 and
        // iv_number[2] shows 3.
        ArrayUtils.reverse(numberString);
    	activity.runOnUiThread(new Runnable() {
    		  public void run() {
    			  // iv_number needs at least as many views as the number has characters; views
    			  // past that length keep whatever they showed before.
    			  for (int i=0; i<numberString.length; i++)
    			  {
    				switch (numberString[i])
    				{
    					case '0':
    						setImageViewSource(iv_number[i],0); 
    						break;
    					case '1':
    						setImageViewSource(iv_number[i],1); 
    						break;
    					case '2':
    						setImageViewSource(iv_number[i],2); 
    						break;
    					case '3':
    						setImageViewSource(iv_number[i],3); 
    						break;
    					case '4':
    						setImageViewSource(iv_number[i],4); 
    						break;
    					case '5':
    						setImageViewSource(iv_number[i],5); 
    						break;
    					case '6':
    						setImageViewSource(iv_number[i],6); 
    						break;
    					case '7':
    						setImageViewSource(iv_number[i],7); 
    						break;
    					case '8':
    						setImageViewSource(iv_number[i],8); 
    						break;
    					case '9':
    						setImageViewSource(iv_number[i],9); 
    						break;
    					// A negative number puts '-' in the last slot, which lands here and leaves
    					// that view unchanged.
    					default:
    						break;
    				}
    			}
    		  }

		private void setImageViewSource(final ImageView imageView, final int number) {
			imageView.setVisibility(View.VISIBLE);
			// The digit value is the index, so numbersResourceId must hold ten drawable ids
			// ordered 0 to 9.
			imageView.setImageResource(numbersResourceId[number]);
		}
    	});
		
	}
}

/*
 * Converts between streams, strings, byte arrays, Base64 text and Android Bitmaps. The stream
 * helpers read their input fully into memory, and inputStreamToByte closes the stream it is given,
 * so encodeBase64(InputStream) also consumes and closes the caller's stream.
 */
package jp.co.valraria.library.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.valraria.library.debug.LogUtil;

/**
 * ストリーム、文字列、Base64、画像の変換ユーティリティ
 */
public class ConvertUtil {
	
	public static String ENCODING_UTF8 = "UTF-8";
	
	/**
	 * inputstream to String.
	 *
	 * @param requestEncoding request encoding.
	 * @return inputstream string.
	 * @throws IOException if reading fails or the encoding is not supported.
	 */
	public static String inputStreamToString(InputStream in,String requestEncoding) throws IOException{
		
		BufferedReader br = null;
		String str = requestEncoding;
		
		try{
			
			// Closing br in the finally block also closes the caller's stream in. An unsupported
			// encoding name makes the InputStreamReader constructor throw
			// UnsupportedEncodingException, which is an IOException.
			br = new BufferedReader(new InputStreamReader(in, requestEncoding));
			StringBuffer buf = new StringBuffer();
			
			String line;
			// readLine drops each line terminator and a newline is appended back, so "a\r\nb"
			// becomes "a\nb\n": line endings turn into \n and a final newline is always added. An
			// empty stream yields an empty string.
			while ((line = br.readLine()) != null) {
				buf.append(line);
				buf.append("\n");
			}
			
			str = buf.toString();
			
			
		}catch(Exception e){
			throw e;
		}finally{
			if(br != null){
				br.close();
			}
		}
		
		return str;
	}
	
	
	/**
	 * 
	 * @param bitmap 画像
	 * @return PNG画像のBase64文字列
	 */
	private String encodeBase64(Bitmap bitmap) {
	    ByteArrayOutputStream outputStream = null;
	    String byteString ="";
	    try{
		    
	    	outputStream = new ByteArrayOutputStream();
	        // PNG is lossless, so the compressor ignores the quality value 100.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	        
	        byte[] data = outputStream.toByteArray();
	        // Base64.DEFAULT breaks the output into lines, so the result holds newline characters.
	        byteString	 = Base64.encodeToString(data, Base64.DEFAULT);
		    
	    }finally{
	    	if(outputStream != null){
	    		try {
					outputStream.close();
				} catch (IOException e) {
					LogUtil.showException(e);
				}
	    	}
	    }


	    return byteString;
	}
	
	public static String encodeBase64(InputStream stream) throws IOException{
		
		byte[] data	 = inputStreamToByte(stream);
        return Base64.encodeToString(data, Base64.DEFAULT);
		
	}
	
	/**
	 * 
	 * @param stream 
	 * @return
	 * @throws IOException
	 */
	public static byte[] inputStreamToByte(InputStream stream) throws IOException{
		
		ByteArrayOutputStream bout = null;
        try{
        	
        	bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            
            int len = 0;
            // read returns -1 only at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is copied as it is read.
            while((len = stream.read(buf)) >= 0){
                bout.write(buf,0,len);
            }
            
            
            return bout.toByteArray();
            
        }finally{
        	if(bout != null){
        		bout.close();
        	}
        	
        	if(stream!= null){
        		stream.close();
        	}
        }
		
	}
	
	/**
	 * 
	 * @param image
	 * @return
	 */
	public static Bitmap decodeBase64(String image) {
	    byte[] imageAsBytes	 = Base64.decode(image, Base64.DEFAULT);
	    // BitmapFactory returns null when the bytes are not a decodable image; malformed Base64
	    // makes Base64.decode throw IllegalArgumentException.
	    return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}
	
	/**
	 * 
	 * @param str 入力文字
	 * @return　入力ストリーム
	 */
	public static InputStream Base64ToInputStream(String str){
		
		byte[] buf = Base64.decode(str, Base64.DEFAULT);
		
		return new ByteArrayInputStream(buf);
		
	}
	

	
}

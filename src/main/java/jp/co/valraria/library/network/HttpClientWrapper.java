package jp.co.valraria.library.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Wrapper of Apache HttpClient that downloads String, Bitmap or byte[] by get or post method.
 */
public class HttpClientWrapper {
	
	//============================== private ==============================
	private String url;
	
	/**
	 * Timeouts are in milliseconds. Both go into the HttpParams that download() builds fresh for
	 * every request.
	 */
	private int soTimeout = 15000;
	private int connectionTimeout = 10000;
	/**
	 * Stays -1 until a response arrives, and each handler overwrites it. A later call that fails
	 * before getting a response leaves the previous value in place.
	 */
	private int statusCode = -1;
	
	private String requestEncoding = "UTF-8";
	private String responseEncoding = "UTF-8";
	
	/**
	 * Holds the last failure from any call. Nothing clears it on success, so a value from an
	 * earlier call can remain.
	 */
	private Exception exception;
	
	//============================== constructor ==============================
	/**
	 * To constructor with url. you set http request to url.
	 * @param url connection url of request.
	 */
	public HttpClientWrapper(String url){
		super();
		this.url = ServerSetting.resolve(url);
	}
	
	//============================== public ==============================
	/**
	 * set millisecond of SoTimeout. default value is 15000.
	 * @param soTimeout millisecond of SoTimeout.
	 */
	public void setSoTimeOut(int soTimeout){
		this.soTimeout = soTimeout;
	}
	
	/**
	 * set millisecond of connection timeout. defalt value is 10000.
	 * @param connectionTimeout millisecond of connection timeout.
	 */
	public void setConnectionTimeOut(int connectionTimeout){
		this.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * this method return http status code.
	 * if can't get this status code. return -1.
	 * @return http status code or -1.
	 */
	public int getStatusCode(){
		return statusCode;
	}
	
	/**
	 * return exception if exception is occured.
	 * if this method return null then exception is not occured.
	 * @return null or Exception.
	 */
	public Exception getException(){
		return exception;
	}
	
	/**
	 * set http post method request encoding. default value is UTF-8.
	 * @param encoding String of requese encoding.
	 */
	public void setRequestEncoding(String encoding){
		this.requestEncoding = encoding;
	}
	
	/**
	 * set response encoding of String data. default value is UTF-8.
	 * @param encoding String of response encoding.
	 */
	public void setResponseEncoding(String encoding){
		this.responseEncoding = encoding;
	}
	
	/**
	 * download charactor data from url by get method.
	 * @return charactor data from url by get method.
	 */
	public String getStringByGet(){
		HttpGet request = new HttpGet(this.url);
		return this.download(request, new StringResponseHandler());
	}
	
	/**
	 * download charactor data from url by post method.
	 * @param params parameter of post method.
	 * @return charactor data from url by post method.
	 */
	public String getStringByPost(ArrayList<NameValuePair> params){
		
		String result = null;
		
		HttpPost request = new HttpPost(this.url);
		try {
			// An unknown requestEncoding fails here, before anything is sent. The method then
			// returns null and leaves statusCode unchanged.
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, this.requestEncoding);
			request.setEntity(form);
		} catch (UnsupportedEncodingException e1) {
			this.exception = e1;
			return result;
		}
		
		result = this.download(request, new StringResponseHandler());
		
		return result;
		
	}
	
	/**
	 * Download Bitmap from url by get method
	 * @return if cant' downlaod from url return null.
	 */
	public Bitmap getBitmapByGet(){
		HttpGet request = new HttpGet(this.url);
		return this.download(request, new BitmapResponseHandler());
	}
	
	/**
	 * Download Bitmap from url by post method.
	 * @param param parameter of post method.
	 * @return if cant' downlaod from url return null.
	 */
	public Bitmap getBitmapByPost(ArrayList<NameValuePair> param){
		
		Bitmap result = null;
		
		HttpPost request = new HttpPost(this.url);
		HttpEntity entity = null;
		try {
			// Same encoding failure path as getStringByPost: no request is sent.
			entity = new UrlEncodedFormEntity(param,this.requestEncoding);
		} catch (UnsupportedEncodingException e) {
			this.exception = e;
			return result;
		}
		
		request.setEntity(entity);
		result = this.download(request, new BitmapResponseHandler());
		
		return result;
	}
	
	/**
	 * download binary from url by get method
	 * @return binary from url
	 */
	public byte[] getByteArrayByGet(){
		
		HttpGet request = new HttpGet(url);
		return download(request, new ByteArrayResponseHandler());
		
	}
	
	/**
	 * download binary from url by post method
	 * @return binary from url
	 */
	public byte[] getByteArrayByPost(ArrayList<NameValuePair> param){
		
		byte[] result = null;
		
		HttpPost request = new HttpPost(url);
		
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(param,requestEncoding);
		} catch (UnsupportedEncodingException e) {
			this.exception = e;
			return result;
		}
		request.setEntity(entity);
		
		result = download(request, new ByteArrayResponseHandler());
		
		return result;
		
	}
	
	//============================== private ==============================
	/**
	 * conect URL and download to data to return type
	 * @param request class's object of request
	 * @param responseHandler class of implemented responseHandler
	 * @return data from URL
	 */
	private<T> T download(HttpUriRequest request, ResponseHandler<T> responseHandler){
		// A new client is made per request, and its connection manager is shut down in finally, so
		// no connection is reused across calls.
		HttpParams params = new BasicHttpParams();
		HttpClient client = new DefaultHttpClient(params);
		
		//timeout settings
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		// The client keeps this params object, so timeouts set after its construction still apply
		// to execute().
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		
		try {
			// The handler reads the entity inside execute(). Reading must finish before the
			// shutdown below closes the connection.
			return client.execute(request,responseHandler);
		} catch (Exception e) {
			this.exception = e;
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		// Reached only when execute() threw; the cause is stored in exception.
		return null;
	}
	
	//============================== inner class ==============================
	/**
	 *  class of handle reponse to String 
	 */
	private class StringResponseHandler implements ResponseHandler<String> {
		@Override
		public String handleResponse(HttpResponse response) {
			
			String	result = null;
			
			statusCode = response.getStatusLine().getStatusCode();
			
			// Any status other than 200, including other 2xx codes, yields null and leaves
			// exception untouched.
			if(statusCode != HttpStatus.SC_OK){
				return result;
			}
			
			try{
				
				result = EntityUtils.toString(response.getEntity(),responseEncoding);
				
			}catch(Exception e){
				exception = e;
			}
			
			return result;
		}
	}	
	
	/**
	 * class of handle response to Bitmap.
	 */
	private class BitmapResponseHandler implements ResponseHandler<Bitmap> {
		@Override
		public Bitmap handleResponse(HttpResponse response) {
			
			Bitmap bitmap = null;
			
			statusCode = response.getStatusLine().getStatusCode();
			
			if(statusCode != HttpStatus.SC_OK){
				return bitmap;
			}
			
			try{
				
				bitmap = BitmapFactory.decodeStream(new FlushedInputStream(response.getEntity().getContent()));
				// A stream that is not a decodable image gives a null bitmap, so the failure is
				// recorded here.
				if(bitmap == null){
					exception = new Exception("response can't decode");
				}
				
			}catch(Exception e){
				exception = e;
			}
			
			return bitmap;
		}
	}	
	
	/**
	 * when the wrapped stream skips 0 bytes before its end,
	 * this stream reads one byte instead so that skip() makes progress.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
	        super(inputStream);
	    }
		@Override
	    public long skip(long n) throws IOException {
	        // Loops until n bytes are skipped or the stream ends. Example: n = 10, and in.skip
	        // gives 4, then 0. One byte is read, making the total 5, and skipping resumes for the
	        // remaining 5. Less than n is returned only at end of stream.
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) 
	                      break;
	                  else 
	                      bytesSkipped = 1; 
	            }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}
	
	/**
	 * class of handle response to byte[].
	 */
	private class ByteArrayResponseHandler implements ResponseHandler<byte[]>{
		@Override
		public byte[] handleResponse(HttpResponse response) {
			
			byte[] binaries = null;
			
			statusCode = response.getStatusLine().getStatusCode();
			
			if(statusCode != HttpStatus.SC_OK){
				return binaries;
			}
			
			InputStream inputStream = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try{
				inputStream = response.getEntity().getContent();
				
				// Reads one byte at a time. The entity stream is not closed here.
				this.convertInputStreamToByteArray(bos,inputStream);
				
				// If reading fails part way, binaries stays null rather than holding a partial
				// array.
				binaries = bos.toByteArray();
			
			}catch (Exception e) {
                exception = e;
			}finally{
				if(bos != null){
					try {
						bos.close();
					} catch (IOException e) {
						return binaries;
					}
				}
			}
			
			return binaries;
		}
		
		private void convertInputStreamToByteArray(ByteArrayOutputStream bos,InputStream inputStream)throws IOException{
			
			int nextData = inputStream.read();
			
			while(nextData > -1){
				bos.write(nextData);
				nextData = inputStream.read();
			}
			
			bos.flush();
			
			return;
			
		}
	}
	
}

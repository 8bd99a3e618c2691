/*
 * Performs one blocking HTTP GET or form POST against a single URL and turns a 200 response into a
 * String, Bitmap or byte array. Every public fetch builds its request and hands it, with a
 * response handler, to download. download makes a fresh client with the current timeouts, runs the
 * request and shuts the client down. The handlers are inner classes that write the wrapper's
 * statusCode and exception fields, which callers read after a fetch returns null. Setters take
 * effect only for fetches made after them.
 */
package com.ixvarex.frecrelibrary.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import jp.co.valraria.library.network.ServerSetting;

/**
 * ネットワーク通信用のWrapper
 */
public class HttpClientWrapper {

	/**
	 * Read timeout and connect timeout in milliseconds: 15 s and 10 s unless changed.
	 */
	private int soTimeout = 15000;
	private int connectionTimeout = 10000;
	private String url;
	/**
	 * Holds -1 until a response first reaches a handler; a later fetch that gets no response
	 * leaves the previous value.
	 */
	private int statusCode = -1;
	/**
	 * Last failure recorded by any fetch; it is never reset, so it may be left over from an
	 * earlier call on the same wrapper.
	 */
	private Exception exception;
	private String requestEncoding = HTTP.UTF_8;
	private String responseEncoding = HTTP.UTF_8;

	public HttpClientWrapper(String url) {
		this.url = ServerSetting.resolve(url);
	}

	public void setSoTimeOut(int soTimeOut) {
		this.soTimeout = soTimeOut;
	}

	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeout = connectionTimeOut;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Exception getException() {
		return exception;
	}
	
	public void setRequestEncoding(String encode){
		this.requestEncoding = encode;
	}

	public void setResponseEncoding(String encode){
		this.responseEncoding = encode;
	}
	

	public String getStringByGet() {
		HttpUriRequest request = new HttpGet(url);
		return download(request, new StringResponseHandler());
	}

	public String getStringByPost(ArrayList<NameValuePair> params) {
		String str = null;
		HttpPost request = new HttpPost(url);
		try {
			// An unsupported requestEncoding throws here; the method then returns null without
			// sending anything, and statusCode is not updated.
			request.setEntity(new UrlEncodedFormEntity(params, requestEncoding));
		} catch (UnsupportedEncodingException e) {
			exception = e;
			return str;
		}
		str = download(request, new StringResponseHandler());
		return str;
	}

	public Bitmap getBitmapByGet() {
		HttpUriRequest request = new HttpGet(url);
		return download(request, new BitmapResponseHandler());
	}

	public Bitmap getBitmapByPost(ArrayList<NameValuePair> params) {
		Bitmap bmp = null;
		HttpPost request = new HttpPost(url);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, requestEncoding));
		} catch (UnsupportedEncodingException e) {
			exception = e;
			return bmp;
		}
		bmp = download(request, new BitmapResponseHandler());
		return bmp;
	}
	
	public byte[] getByteArrayByGet() {
		HttpUriRequest request = new HttpGet(url);
		return download(request, new ByteArrayResponseHandler());
	}
	
	public byte[] getByteArrayByPost(ArrayList<NameValuePair> params) {
		byte[] bytes = null;
		HttpPost request = new HttpPost(url);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, requestEncoding));
		} catch (UnsupportedEncodingException e) {
			exception = e;
			return bytes;
		}
		bytes = download(request, new ByteArrayResponseHandler());
		return bytes;
	}

	private <T> T download(HttpUriRequest request,ResponseHandler<T> responseHandler) {
		HttpParams httpParams = new BasicHttpParams();
		// Builds a new client per call, so nothing is shared between fetches; the timeouts are
		// written into the params object the client was built with.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		try {
			// The handler reads the entity inside execute, so the body is fully consumed before
			// the finally block shuts the connection manager down.
			return httpClient.execute(request, responseHandler);
		} catch (Exception e) {
			exception = e;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	private class BitmapResponseHandler implements ResponseHandler<Bitmap>{
		
		@Override
		public Bitmap handleResponse(HttpResponse response) {
			Bitmap ret;
			statusCode = response.getStatusLine().getStatusCode();
			// Non-200 responses give null without setting exception, so getStatusCode is what
			// tells them apart from I/O failures.
			if (statusCode != HttpStatus.SC_OK) {
				ret = null;
			} else {
				try {
					ret = BitmapFactory.decodeStream(new FlushedInputStream(response.getEntity().getContent()));
					// decodeStream returns null rather than throwing when the bytes are not a
					// decodable image, so that failure is recorded here explicitly.
					if(ret == null){
						exception = new Exception("response can't decode");
					}
				} catch (Exception e) {
					exception = e;
					ret = null;
				}
			}
			return ret;
		}
	}
	private class ByteArrayResponseHandler implements ResponseHandler<byte[]>{
		
		@Override
		public byte[] handleResponse(HttpResponse response) {
			byte[] ret = null;
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					InputStream in = response.getEntity().getContent();
					convertInputStreamToByteArray(bos, in);
					ret = bos.toByteArray();
				} catch (Exception e) {
					exception = e;
				}finally {
					try {
						if (bos != null)
							bos.close();
					} catch (IOException e) {
					}
				}
			}
			return ret;
		}
		
		/**
		 * Copies one byte per read call until read returns -1; an empty body yields an empty
		 * array, not null.
		 */
		private void convertInputStreamToByteArray(ByteArrayOutputStream bos,InputStream in) throws IOException {
			int inb = in.read();
			while (inb > -1) {
				bos.write(inb);
				inb = in.read();
			}
			bos.flush();
		}
	}
	
	private class StringResponseHandler implements ResponseHandler<String>{
		
		@Override
		public String handleResponse(HttpResponse response) {
			String str = null;
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				try {
					// responseEncoding is used only when the response entity declares no charset.
					str = EntityUtils.toString(response.getEntity(), responseEncoding);
				} catch (Exception e) {
					exception = e;
				}
			}
			return str;
		}
	}
	
	/**
	 * skipが0を返す場合でも指定バイト数を読み飛ばすストリーム
	 */
	static class FlushedInputStream extends FilterInputStream {
		
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}
		
		/**
		 * Loops until n bytes are skipped. When the wrapped stream skips 0, one byte is read to
		 * tell a stall from the end of the stream. For n = 10 where skip returns 4 then 0, read
		 * supplies one byte for a total of 5, and the loop asks to skip the remaining 5. A -1 from
		 * read ends the loop early and the short total is returned.
		 */
		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}

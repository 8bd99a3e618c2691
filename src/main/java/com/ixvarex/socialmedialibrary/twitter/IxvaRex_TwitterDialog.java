package com.ixvarex.socialmedialibrary.twitter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.socialmedialibrary.R;

public class IxvaRex_TwitterDialog extends Dialog {

	/**
	 * Width and height in dp; onCreate scales them by screen density.
	 */
	private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	private static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	/**
	 * Shared params that make the WebView take its parent's full width and height.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Raw pixel values used for the title's padding and icon gap.
	 */
	private static final int MARGIN = 4;
	private static final int PADDING = 2;

	private static final String TAG = "IxvaRex_Twitter_App_WebView";

	private String url;
	private IxvaRex_TwitterApp.TwitterDialogListener twitterListener;
	private ProgressDialog progressDialog;
	private WebView webView;
	private LinearLayout ll_content;
	private TextView tv_title;

	/**
	 * Only stores its arguments; no views exist until onCreate runs.
	 */
	public IxvaRex_TwitterDialog(final Context context, final String url,
			final IxvaRex_TwitterApp.TwitterDialogListener twitterListener) {
		super(context);

		this.url = url;
		this.twitterListener = twitterListener;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.progressDialog = new ProgressDialog(this.getContext());
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.setMessage("Loading...");

		this.ll_content = new LinearLayout(this.getContext());
		this.ll_content.setOrientation(LinearLayout.VERTICAL);

		this.setUpTitle();
		// Order matters: the title is added to ll_content first so it sits above the WebView, and
		// both need ll_content to exist already.
		this.setUpWebView();

		final Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		final float scale = this.getContext().getResources()
				.getDisplayMetrics().density;
		float[] dimensions;

		// Width below height counts as portrait, so a square display gets the landscape size.
		if (display.getWidth() < display.getHeight()) {
			dimensions = IxvaRex_TwitterDialog.DIMENSIONS_PORTRAIT;
		} else {
			dimensions = IxvaRex_TwitterDialog.DIMENSIONS_LANDSCAPE;
		}

		// Example: portrait at density 2.0 gives 280*2+0.5 = 560.5 → 560 by 420*2+0.5 = 840.5 →
		// 840 px; the +0.5 rounds to the nearest pixel.
		this.addContentView(this.ll_content, new FrameLayout.LayoutParams(
				(int)(dimensions[0] * scale + 0.5f),
				(int)(dimensions[1] * scale + 0.5f)));
	}

	private void setUpTitle() {
		// Removes the window's own title so only the TextView header shows; this must run before
		// content is added, which holds because addContentView comes later in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Drawable icon = this.getContext().getResources()
				.getDrawable(R.drawable.ic_launcher);

		this.tv_title = new TextView(this.getContext());

		this.tv_title.setText("Twitter");
		this.tv_title.setTextColor(Color.WHITE);
		this.tv_title.setTypeface(Typeface.DEFAULT_BOLD);
		this.tv_title.setBackgroundColor(0xFFBBD7E9);
		// Left padding is MARGIN + PADDING = 6 px, the other sides 4 px.
		this.tv_title.setPadding(
				IxvaRex_TwitterDialog.MARGIN + IxvaRex_TwitterDialog.PADDING,
				IxvaRex_TwitterDialog.MARGIN, IxvaRex_TwitterDialog.MARGIN,
				IxvaRex_TwitterDialog.MARGIN);
		this.tv_title.setCompoundDrawablePadding(IxvaRex_TwitterDialog.MARGIN
				+ IxvaRex_TwitterDialog.PADDING);
		this.tv_title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
				null);

		this.ll_content.addView(this.tv_title);
	}

	private void setUpWebView() {
		this.webView = new WebView(this.getContext());

		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setWebViewClient(new TwitterWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts as soon as the view is built, with the client set just above already
		// receiving its callbacks.
		this.webView.loadUrl(this.url);
		this.webView.setLayoutParams(IxvaRex_TwitterDialog.FILL);

		this.ll_content.addView(this.webView);
	}

	private class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			Log.d(IxvaRex_TwitterDialog.TAG, "Redirecting URL "
					+ url);

			// The full callback URL goes to the listener, and returning true keeps the WebView
			// from trying to load that scheme.
			if (url.startsWith("twitterapp://connect")) {
				IxvaRex_TwitterDialog.this.twitterListener.onComplete(url,
						IxvaRex_TwitterDialog.this.getContext());
				IxvaRex_TwitterDialog.this.dismiss();

				return true;
			} else if (url.startsWith("authorize")) {
				return false;
			}

			return true;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode,
				final String description, final String failingUrl) {
			Log.d(IxvaRex_TwitterDialog.TAG, "Page error: "
					+ description);

			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page error ends the flow: the listener gets the error text and the dialog
			// closes.
			IxvaRex_TwitterDialog.this.twitterListener.onError(description,
					IxvaRex_TwitterDialog.this.getContext());
			IxvaRex_TwitterDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(final WebView view, final String url,
				final Bitmap favicon) {
			Log.d(IxvaRex_TwitterDialog.TAG, "Loading URL: " + url);

			super.onPageStarted(view, url, favicon);
			// Shown at each page start and hidden in onPageFinished.
			IxvaRex_TwitterDialog.this.progressDialog.show();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);

			final String title = IxvaRex_TwitterDialog.this.webView.getTitle();
			// An empty or missing page title leaves the current header text.
			if (title != null && title.length() > 0) {
				IxvaRex_TwitterDialog.this.tv_title.setText(title);
			}
			IxvaRex_TwitterDialog.this.progressDialog.dismiss();
		}
	}
}

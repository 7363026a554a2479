/*
 * Shows web pages in one WebView, kept in a static field, above the activity's own views. setup
 * must run first: it builds the view on the UI thread inside a full-screen FrameLayout and leaves
 * it hidden. Later calls post their change to the UI thread through the given activity and act on
 * that same view.
 */
package com.evsatra;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class EvsaTraWebView
{
 private static WebView mWebView;

 public static void setup(final Activity root)
 {
  Log.w("unity", "Using evsatra WebView for Android");
  root.runOnUiThread(new Runnable() {
   public void run() {
    mWebView = new WebView(root);
    FrameLayout frame = new FrameLayout(root);
    // addContentView layers the frame above the views the activity already shows instead of
    // replacing them.
    root.addContentView(frame, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT));
    frame.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
    // Keep page navigation inside this WebView
    mWebView.setWebViewClient(
        new WebViewClient() {
        }
    );
    // Starts hidden; show makes it visible.
    mWebView.setVisibility(View.GONE);
    mWebView.setInitialScale(100);
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Lets the page's viewport tag, if it has one, set its layout width.
    settings.setUseWideViewPort(true);
   }
  });
 }

 public static void setMargins(final Activity root, final int left, final int top, final int right, final int bottom) {
  root.runOnUiThread(new Runnable() {
   public void run() {
    // Each call replaces the whole layout params, so margins do not add up across calls; values
    // are in pixels, e.g. top 120 leaves a 120-pixel strip above the page.
    FrameLayout.LayoutParams margins = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
    margins.setMargins(left, top, right, bottom);
    mWebView.setLayoutParams(margins);
   }
  });
 }

 public static void loadURL(final Activity root, final String url)
 {
  root.runOnUiThread(new Runnable() {
   public void run() {
    mWebView.loadUrl(url);
   }
  });
 }

	public static void setTransparent()
	{
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	public static void setOpaque()
	{
		mWebView.setBackgroundColor(Color.BLACK);
	}

 public static void show(final Activity root)
 {
  root.runOnUiThread(new Runnable() {
   public void run() {
    mWebView.setVisibility(View.VISIBLE);
    // Focus lets key and text input reach the page.
    mWebView.requestFocus();
   }
  });
 }

 public static void hide(final Activity root)
 {
  root.runOnUiThread(new Runnable() {
   public void run() {
    mWebView.setVisibility(View.GONE);
   }
  });
 }
}

/*
 * Tests the web overlay that EvsaTraWebView places over a running game activity, driven only by
 * static calls that take the activity. setup must run first: it adds a full-screen FrameLayout
 * holding a hidden WebView, with JavaScript and wide viewport on, as the content view's last
 * child. Every later call acts on that view, and each is checked through the view's state and
 * Robolectric's shadow of it.
 */
package com.evsatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EvsaTraWebViewTest {
    /** A hidden full-screen web view over the game, driven by the game's calls. */
    @Test
    public void webOverlay() {
        ActivityController<UnityPlayerNativeActivity> game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        Activity activity = game.get();
        EvsaTraWebView.setup(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The frame is the content view's last child, so setup has to add it after anything the
        // activity itself placed there.
        FrameLayout frame = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        WebView web = (WebView) frame.getChildAt(0);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUseWideViewPort());

        EvsaTraWebView.loadURL(activity, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        EvsaTraWebView.show(activity);
        assertEquals(View.VISIBLE, web.getVisibility());
        EvsaTraWebView.hide(activity);
        assertEquals(View.GONE, web.getVisibility());

        EvsaTraWebView.setMargins(activity, 10, 20, 30, 40);
        // Two calls check that margins are replaced, not summed: summing would give a left margin
        // of 11, yet 1 is expected.
        EvsaTraWebView.setMargins(activity, 1, 2, 3, 4);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(1, margins.leftMargin);
        assertEquals(2, margins.topMargin);
        assertEquals(3, margins.rightMargin);
        assertEquals(4, margins.bottomMargin);

        EvsaTraWebView.setTransparent();
        // Colors are ARGB, so 0x00000000 has alpha 0 and is fully clear, while 0xFF000000 is
        // opaque black.
        assertEquals(0x00000000, shadowOf(web).getBackgroundColor());
        EvsaTraWebView.setOpaque();
        assertEquals(0xFF000000, shadowOf(web).getBackgroundColor());
        // Pausing and stopping runs the bridge's stop hook, so the game is no longer counted
        // active.
        game.pause().stop();
    }
}

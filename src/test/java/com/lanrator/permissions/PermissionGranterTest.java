/*
 * Tests PermissionGranter, which answers a request with a Unity message to the given object and
 * method carrying PERMISSION_GRANTED, PERMISSION_DENIED or PERMISSION_RATIONALE. When every
 * permission is already held, it answers at once. Otherwise it adds a fragment to the activity
 * that asks, receives onRequestPermissionsResult, ignores other request codes, answers and removes
 * itself. Messages are read back from the Unity log tag, where UnityPlayer.UnitySendMessage writes
 * them. Each test runs a game activity that holds CAMERA but not RECORD_AUDIO.
 */
package com.lanrator.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.prime31.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    static final String CAMERA = Manifest.permission.CAMERA, AUDIO = Manifest.permission.RECORD_AUDIO;
    ActivityController<UnityPlayerNativeActivity> game;
    Activity activity;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = game.get();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
    }

    @After
    public void stopGame() {
        game.pause().stop();
    }

    static String lastMessage() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        // Returns null when nothing was sent; tests compare this with an earlier value to show
        // that a call sent nothing.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
    }

    /** Asks for the permissions and answers the request fragment as Android would. */
    Fragment ask(int requestCode) {
        PermissionGranter.GrantPermission(requestCode, "Hud", "OnPermission", CAMERA, AUDIO);
        // Fragment transactions commit on the main looper, so idling lets the request fragment be
        // added before it is taken as the newest one.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Granted permissions answer at once; a missing one is asked through the fragment. */
    @Test
    public void grantPermission() {
        assertTrue(PermissionGranter.CheckPermission(CAMERA));
        assertFalse(PermissionGranter.CheckPermission(AUDIO));
        // CAMERA alone is already held, so the answer comes with no fragment.
        PermissionGranter.GrantPermission(1, "Hud", "OnPermission", CAMERA);
        assertEquals("Hud.OnPermission(PERMISSION_GRANTED)", lastMessage());

        Fragment fragment = ask(2);
        fragment.onRequestPermissionsResult(2, new String[] {AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Hud.OnPermission(PERMISSION_GRANTED)", lastMessage());
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's removal is also a transaction, hence the idle before checking that it is
        // gone.
        assertFalse(activity.getFragmentManager().getFragments().contains(fragment));
    }

    /** A refusal is RATIONALE only when the user may be asked again; other request codes are ignored. */
    @Test
    public void refusals() {
        int denied = PackageManager.PERMISSION_DENIED;
        Fragment fragment = ask(3);
        String before = lastMessage();
        // Request code 4 does not match the 3 the fragment was made for, so the result is dropped.
        fragment.onRequestPermissionsResult(4, new String[] {AUDIO}, new int[] {denied});
        assertEquals(before, lastMessage());
        fragment.onRequestPermissionsResult(3, new String[] {AUDIO}, new int[] {denied});
        assertEquals("Hud.OnPermission(PERMISSION_DENIED)", lastMessage());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        ask(5).onRequestPermissionsResult(5, new String[] {AUDIO}, new int[] {denied});
        assertEquals("Hud.OnPermission(PERMISSION_RATIONALE)", lastMessage());
        // Empty arrays, as when a request is cut short, count as DENIED.
        ask(6).onRequestPermissionsResult(6, new String[0], new int[0]);
        assertEquals("Hud.OnPermission(PERMISSION_DENIED)", lastMessage());
    }

    /** A failure while asking is answered with DENIED. */
    @Test
    public void failure() {
        // The cast makes a varargs array holding one null permission rather than passing a null
        // array.
        PermissionGranter.GrantPermission(7, "Hud", "OnPermission", (String) null);
        assertEquals("Hud.OnPermission(PERMISSION_DENIED)", lastMessage());
    }
}

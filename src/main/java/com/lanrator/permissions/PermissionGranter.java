package com.lanrator.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class PermissionGranter {
    private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
    private static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
    private static final String PERMISSION_RATIONALE = "PERMISSION_RATIONALE";
    
    
    /**
     * Below API 23 permissions are granted at install, so nothing is checked at runtime.
     */
    public static boolean CheckPermission(String aPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; 
        } else {
            int permissionCheck = UnityPlayer.currentActivity.checkCallingOrSelfPermission(aPermission);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        }
    }
    
    /**
     * Request permissions for the current Unity Activity. When completed,
     * the result is sent to the Unity object's method as one of
     * "PERMISSION_GRANTED", "PERMISSION_RATIONALE" or "PERMISSION_DENIED".
     * @param aRequestCode The code to help identify the permission
     * result's origin.
     * @param aObjectName The game object's unique name of the component from
     * which the permissions are requested.
     * @param aMethodName The method of that object to be invoked with the result
     * upon completion.
     * @param aRequestedPermissions The requested permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void GrantPermission(int aRequestCode, String aObjectName, String aMethodName, String ...aRequestedPermissions) {
        // Every path reports exactly once to aObjectName.aMethodName, either now or from the
        // fragment's result callback.
        final Activity activity = UnityPlayer.currentActivity;
        
        // Start the process using a Fragment API
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Trivial permission result: granted
            UnityPlayer.UnitySendMessage(aObjectName, aMethodName, PERMISSION_GRANTED);
        } else {
            // Any exception during setup is reported as PERMISSION_DENIED, so the caller is never
            // left waiting.
            try {
                ArrayList<String> pendingPermissions = null;
                for (int i = 0; i < aRequestedPermissions.length; ++i) {
                    String permString = aRequestedPermissions[i];
                    // Only permissions not yet granted are requested again.
                    if (activity.checkCallingOrSelfPermission(permString) != PackageManager.PERMISSION_GRANTED) {
                        // Allocate on first need
                        if (pendingPermissions == null) {
                            // Sized for the most that can still be added: the first missing one at
                            // i=2 of 5 leaves room for 3.
                            pendingPermissions = new ArrayList<String>(aRequestedPermissions.length-i);
                        }
                        pendingPermissions.add(new String(permString));
                    }
                }
                // Nothing is missing, so the callback fires synchronously and no fragment is
                // created.
                if (pendingPermissions == null) {
                    // All are accounted for already!
                    UnityPlayer.UnitySendMessage(aObjectName, aMethodName, PERMISSION_GRANTED);
                    return;
                }
                
                // Duplicate objects
                final String objectName = new String(aObjectName);
                final String methodName = new String(aMethodName);
                // These final copies are what the anonymous fragment captures and reads later.
                final String[] requestedPermissions = pendingPermissions.toArray(new String[pendingPermissions.size()]);
                final int requestCode = aRequestCode;
                
                final FragmentManager fManager = activity.getFragmentManager();
                Fragment fragment = new Fragment() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Requesting in onStart runs only once the fragment is attached, and again
                        // on every later start until the fragment is removed.
                        requestPermissions(requestedPermissions, requestCode);
                    }
                    
                    // Set by checkCodes and read right after it in onRequestPermissionsResult.
                    boolean rationale;
                    boolean checkCodes(String[] permissions, int[] grantResults) {
                        // A length mismatch, such as empty arrays, counts as not granted and
                        // returns before rationale is set. On a first result that reports
                        // PERMISSION_DENIED.
                        if(grantResults.length != permissions.length) return false;
                        boolean result = true;
                        // True initially, later ANDed
                        rationale = true;
                        for(int i = 0; i < permissions.length; ++i) {
                            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                // Any deny counts as deny
                                result = false;
                                // If even one permission is rejected with don't ask,
                                // we deny that info to the callback here.
                                // Otherwise, any rationale request means that
                                // all permission requests in this set may be repeated.
                                rationale &= shouldShowRequestPermissionRationale(permissions[i]);
                            }
                        }
                        return result;
                    }
                    
                    @Override
                    public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
                        // Results for other request codes are ignored and the fragment stays
                        // attached.
                        if(aRequestCode == requestCode) {
                            // On denial, the callback gets "PERMISSION_RATIONALE" only when
                            // a rationale may be shown for every denied permission.
                            if (checkCodes(requestedPermissions, aGrantResults)) {
                                UnityPlayer.UnitySendMessage(objectName, methodName, PERMISSION_GRANTED);
                            } else {
                                UnityPlayer.UnitySendMessage(objectName, methodName, rationale ? PERMISSION_RATIONALE : PERMISSION_DENIED);
                            }
                            // Eliminate the throwaway Fragment and its state
                            FragmentTransaction ft = fManager.beginTransaction();
                            // Removing the fragment also stops onStart from asking again.
                            ft.remove(this);
                            ft.commit();
                        }
                    }
                };
                
                // Attach the fragment; it requests the permissions when started
                FragmentTransaction fTransaction = fManager.beginTransaction();
                // Container id 0 adds it without a view.
                fTransaction.add(0, fragment);
                fTransaction.commit();
            } catch(Exception e) {
                Log.w("[PermissionGranter]", String.format("Unable to request permission: %s", e.getMessage()));
                UnityPlayer.UnitySendMessage(aObjectName, aMethodName, PERMISSION_DENIED);
            }
        }
    }
}

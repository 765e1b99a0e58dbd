// Stand-in for the AR effect core app's factory and core (not the core, nor a renderer): it
// answers the calls that ArEffectClientImpl makes through reflection and logs each one, with
// what it got, under the tag "ArEffectCore".
package com.velnenor.areffect;

import android.content.Context;
import android.util.Log;

public final class CoreFactory {
    private static final String TAG = "ArEffectCore";
    private static int coreVersion = 2;

    private CoreFactory() {
    }

    /** Only a test's own call changes the version that the core reports. */
    public static void setCoreVersion(int version) {
        coreVersion = version;
    }

    public static int getCoreVersion() {
        return coreVersion;
    }

    public static Object createCore(Context context, int protocolVersion, Object initParam) {
        Log.i(TAG, "createCore(" + context.getPackageName() + ", " + protocolVersion + ", "
                + initParam + ")");
        return new ArEffectCore();
    }

    public static final class ArEffectCore {
        private boolean standardUIEnabled;

        public void onSurfaceCreated() {
            Log.i(TAG, "onSurfaceCreated()");
        }

        public void onSurfaceChanged(int width, int height) {
            Log.i(TAG, "onSurfaceChanged(" + width + ", " + height + ")");
        }

        public void onUpdate() {
            Log.i(TAG, "onUpdate()");
        }

        public void onDrawFrame() {
            Log.i(TAG, "onDrawFrame()");
        }

        public void onEndDrawFrame() {
            Log.i(TAG, "onEndDrawFrame()");
        }

        public void onRecordAudio(int audioBufAddr, int audioBufSize, int numChannels) {
            Log.i(TAG, "onRecordAudio(" + audioBufAddr + ", " + audioBufSize + ", " + numChannels + ")");
        }

        public void onDestroySurface() {
            Log.i(TAG, "onDestroySurface()");
        }

        public void getStatus(int statusBufAddr) {
            Log.i(TAG, "getStatus(" + statusBufAddr + ")");
        }

        public boolean isStandardUIEnabled() {
            Log.i(TAG, "isStandardUIEnabled() = " + standardUIEnabled);
            return standardUIEnabled;
        }

        public void setStandardUIEnabled(boolean shouldShow) {
            Log.i(TAG, "setStandardUIEnabled(" + shouldShow + ")");
            standardUIEnabled = shouldShow;
        }
    }
}

/*
 * Finds a separately installed core package and forwards every ArEffectClient call to it through
 * reflection. The constructor queries broadcast receivers for a fixed action, accepts only a
 * package whose signing-certificate SHA-256 digest matches ExpectedSignature, and loads the core's
 * factory class from that package's context. It then creates the core object and resolves each
 * core method once. If no such package exists or the core reports the unknown version, it shows an
 * ErrorDialogFragment and switches to an inert fallback, so the other methods keep working but do
 * nothing.
 */
package com.velnenor.areffect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class ArEffectClientImpl implements ArEffectClient {
    /**
     * Sent to the core's createCore so the core knows which client protocol is calling, and logged
     * once when the class loads.
     */
    private static final int PROTOCOL_VERSION = 2;
    /**
     * A getCoreVersion result equal to this value is treated as incompatible and triggers the
     * wrong-version dialog and the fallback.
     */
    private static final int CORE_VERSION_UNKNOWN = 1;

    /**
     * Holds either the instance returned by the core factory or, in the fallback, a plain Object.
     */
    private final Object coreObject;
    /**
     * These are resolved once in the constructor. In the fallback, the no-argument ones point to
     * Object.hashCode so calling them does nothing, and the ones that take arguments are null and
     * checked before use.
     */
    private final Method surfaceCreatedMethod, surfaceChangedMethod, updateMethod,
                         drawFrameMethod, endDrawFrameMethod,
                         recordAudioMethod, destroySurfaceMethod, getStatusMethod,
                         isStandardUIEnabledMethod, setStandardUIEnabledMethod;
    private final Activity activity;

    static {
        Log.i("ArEffectClient", "ArEffect Client API Version : " + PROTOCOL_VERSION);
    }

    public ArEffectClientImpl(InitParam initParam) {
        // A null initParam, mode or activity fails fast, and the message names whichever fields
        // are null.
        if (initParam == null || initParam.mInitMode == null || initParam.mActivity == null) {
            throw new IllegalArgumentException((initParam == null) ? "initParam = null" :
                "initParam.mInitMode = " + initParam.mInitMode + ", initParam.mActivity = " + initParam.mActivity);
        }
        activity = initParam.mActivity;
        Context context = initParam.mActivity.getApplicationContext();

        // Core packages are found by whether they declare a broadcast receiver for this action.
        // Their meta-data is requested, but it is not read here.
        Intent intent = new Intent("com.velnenor.areffect.ACTION_CORE_INFO");
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo match = null;
        boolean wrongVersion = false;
        MessageDigest messageDigest;
        try {
            // Only one digest instance is created and reused. digest() resets it after each call,
            // so every signature is hashed from a clean state.
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // A package that disappears between the query and getPackageInfo makes the constructor
        // throw a RuntimeException.
        for (ResolveInfo resolveInfo : packageManager.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA)) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                        resolveInfo.activityInfo.applicationInfo.packageName,
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            // Only a core package signed with the expected certificate is accepted.
            for (Signature signature : packageInfo.signatures) {
                // When several receivers match, the last one wins. wrongVersion is set by any
                // signature that does not match, but it is only read when nothing matched. For
                // example, a single package with one foreign signature leaves match null and
                // wrongVersion true, which shows the false-application dialog. No receivers at all
                // shows the latest-version dialog.
                if (Arrays.equals(
                        messageDigest.digest(signature.toByteArray()), ExpectedSignature.getExpectedDigest())) {

                    match = resolveInfo;
                } else {
                    wrongVersion = true;
                }
            }
        }
        if (match == null) {
            if (wrongVersion) {
              ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(ErrorDialogFragment.TYPE_FALSE_APPLICATION);
              dialog.show(activity.getFragmentManager(), "dialog");
            } else {
              ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(ErrorDialogFragment.TYPE_LATEST_VERSION);
              dialog.show(activity.getFragmentManager(), "dialog");
            }
            // The dialog is shown without throwing, so the caller still gets a usable object whose
            // calls do nothing.
            coreObject = new Object();
            surfaceCreatedMethod = updateMethod =
            drawFrameMethod = endDrawFrameMethod = destroySurfaceMethod =
                ReflectionHelper.findMethod(Object.class, "hashCode");
            surfaceChangedMethod = recordAudioMethod = getStatusMethod =
                                                 isStandardUIEnabledMethod = setStandardUIEnabledMethod = null;
        } else {
            // The core package's code is included so its class loader can load the factory.
            Context packageContext = ReflectionHelper.createPackageContext(context,
                    match.activityInfo.applicationInfo.packageName);
            // The factory is loaded without being initialized. Its static initializers run on the
            // first reflective call.
            Class<?> factoryClass =
                ReflectionHelper.loadClass("com.velnenor.areffect.CoreFactory", packageContext);
            // Looks up a no-argument static method and unboxes its Integer result. A null result
            // would throw on unboxing.
            int coreVersion = (Integer)ReflectionHelper.invokeStaticByName(
                    factoryClass, "getCoreVersion");
            if (coreVersion == CORE_VERSION_UNKNOWN) {
              ErrorDialogFragment dialog = ErrorDialogFragment.newInstance(ErrorDialogFragment.TYPE_WRONG_VERSION);
              dialog.show(activity.getFragmentManager(), "dialog");
                coreObject = new Object();
                surfaceCreatedMethod = updateMethod =
                drawFrameMethod = endDrawFrameMethod = destroySurfaceMethod =
                    ReflectionHelper.findMethod(Object.class, "hashCode");
                surfaceChangedMethod = recordAudioMethod = getStatusMethod =
                                                     isStandardUIEnabledMethod = setStandardUIEnabledMethod = null;
            } else {
                // initParam is passed as a plain Object, so the core sees the whole parameter set,
                // including its callbacks.
                Method createCore = ReflectionHelper.findMethod(factoryClass,
                        "createCore", Context.class, int.class, Object.class);
            coreObject = ReflectionHelper.invokeStatic(
                        createCore, packageContext, PROTOCOL_VERSION, initParam);
                // Methods are looked up on the object's runtime class and its superclasses. If any
                // is missing, findMethod throws ReflectionException and construction fails.
                Class<?> coreClass = coreObject.getClass();
                surfaceCreatedMethod = ReflectionHelper.findMethod(
                        coreClass, "onSurfaceCreated");
                surfaceChangedMethod = ReflectionHelper.findMethod(
                        coreClass, "onSurfaceChanged", int.class, int.class);
                updateMethod = ReflectionHelper.findMethod(
                        coreClass, "onUpdate");
                drawFrameMethod = ReflectionHelper.findMethod(
                        coreClass, "onDrawFrame");
                endDrawFrameMethod = ReflectionHelper.findMethod(
                        coreClass, "onEndDrawFrame");
                recordAudioMethod = ReflectionHelper.findMethod(
                        coreClass, "onRecordAudio", int.class, int.class, int.class);
                destroySurfaceMethod = ReflectionHelper.findMethod(
                        coreClass, "onDestroySurface");
                getStatusMethod = ReflectionHelper.findMethod(
                        coreClass, "getStatus", int.class);
                isStandardUIEnabledMethod = ReflectionHelper.findMethod(
                        coreClass, "isStandardUIEnabled");
                setStandardUIEnabledMethod = ReflectionHelper.findMethod(
                        coreClass, "setStandardUIEnabled", boolean.class);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {
        // Any exception the core throws comes back as a ReflectionException, with
        // InvocationTargetException in between.
        ReflectionHelper.invoke(coreObject, surfaceCreatedMethod);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // The size check runs before the null check, so the fallback also rejects zero or negative
        // sizes.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width=" + width + " height=" + height);
        }
        if (surfaceChangedMethod != null) {
            ReflectionHelper.invoke(coreObject, surfaceChangedMethod, width, height);
        }
    }

    @Override
    public void onUpdate() {
        ReflectionHelper.invoke(coreObject, updateMethod);
    }

    @Override
    public void onDrawFrame() {
        ReflectionHelper.invoke(coreObject, drawFrameMethod);
    }

    @Override
    public void onEndDrawFrame() {
        ReflectionHelper.invoke(coreObject, endDrawFrameMethod);
    }

    @Override
    public void onRecordAudio(int audioBufAddr, int audioBufSize, int numChannels) {
        // The arguments are validated even when no core is loaded. A zero address, a non-positive
        // size or a non-positive channel count throws.
        if (audioBufAddr == 0 || audioBufSize <= 0 || numChannels <= 0) {
            throw new IllegalArgumentException("audioBufAddr=" + audioBufAddr +
                    " audioBufSize=" + audioBufSize + " numChannels=" + numChannels);
        }
        if (recordAudioMethod != null) {
            ReflectionHelper.invoke(coreObject, recordAudioMethod,
                    audioBufAddr, audioBufSize, numChannels);
        }
    }

    @Override
    public void onDestroySurface() {
        ReflectionHelper.invoke(coreObject, destroySurfaceMethod);
    }

    @Override
    public void getStatus(int statusBufAddr) {
        // A zero address is rejected before delegating.
        if (statusBufAddr == 0) {
            throw new IllegalArgumentException("statusBufAddr=" + statusBufAddr);
        }
        if (getStatusMethod != null) {
            ReflectionHelper.invoke(coreObject, getStatusMethod, statusBufAddr);
        }
    }

      @Override
    public boolean isStandardUIEnabled() {

        // With no core loaded, this reports the menu bar as hidden.
        boolean ret = false;

        if (isStandardUIEnabledMethod != null) {
            // The core must return a Boolean. A null result would throw when it is unboxed.
            ret = (Boolean) ReflectionHelper.invoke(coreObject, isStandardUIEnabledMethod);
        }
        return ret;
    }

    @Override
    public void setStandardUIEnabled(boolean shouldShow) {

        if (setStandardUIEnabledMethod != null) {
            ReflectionHelper.invoke(coreObject, setStandardUIEnabledMethod, shouldShow);
        }
    }
}

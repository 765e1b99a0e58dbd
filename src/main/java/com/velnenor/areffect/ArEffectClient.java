package com.velnenor.areffect;

import android.app.Activity;

/**
 * Interface for interacting with ArEffectCore
 */
public interface ArEffectClient {

    /**
     * Indicates initialization mode for ArEffectClient instance
     */
    static enum InitMode {
        /**
         * Either mode is accepted; ArEffectClientImpl passes the whole InitParam to the core and
         * never reads the mode itself beyond its null check.
         */
        HFG,
        VFG
    }

    /**
     * Indicates the type of events.
     */
    public static final class Event {

        /**
         * The type of events
         */
        public enum Type {
            /**
             * This is event indicates application to reset data.
             * For example, When the user flicks the open area,
             * this event is handled to delete the content
             */
            RESET,

            /**
             * This is event indicates when the user changes the active camera from front to rear and vice versa.
             */
            CAMERA_CHANGED,

            /**
             * This is event indicates when the user presses the Menu button.
             */
            MENU_BUTTON_PRESSED};

            /**
             * The type of this event.
             */
            public Type mType;
        }

        /**
         * Callback for capture operation.
         * When the user presses the capture button, these methods will be called.
         * AR and capture will perform in sync with each other.
         * You can write an application to recode and screen shot some scenes are changed during one tap.
         */
        public interface CaptureCallback {

            /**
             * This method is called first time method called when the user taps the capture button.
             * <p/>
             * @param width      The width of the recording screen.
             * @param height     The height of the recording screen.
             */
            void onPrepareFrame(int width, int height);

            /**
             * This method is called every each frame.
             * You need to collect the necessary data. For example, draw position of textures.
             */
            void onDrawFrame();

            /**
             * This method is the last time method called when the user taps the capture button.
             * You can recode and screen shot some scenes on this method
             *
             */
            void onDrawFinished();
        }

        /**
         * Interface that defines the callback method for video recording.
         * You need to define the necessary processing when this method is called.
         */
        public interface VideoRecordingCallback {

            /**
             * Initiate video recording.
             * This method is called when the user has pressed the video recording button.
             * Responding to this call, for example, you need to execute a certain operation,
             * such as initialize frame counter, should recording audio source set to camera.
             *
             * @return recoding frame rate (fps)
             */
            int onStartVideoRecording();

            /**
             * Exit video recording and initiate video saving.
             * This method is called when the user has pressed the video recording button.
             * Responding to this call, for example, you need to execute a certain operation,
             * such as should recording audio source cleared.
             *
             */
            void onEndVideoRecording();
        }

        /**
         * Interface that defines the callback method for events.
         * This method is called when an event occures.
         */
        public interface EventListener {

            /**
             * When the user presses the Menu button, tap some icons or change the camera,
             * this callback will be called.
             * Application should handle this callback for data removal and releasing texture data.
             *
             * @param event The information of event.
             */
            void onEvent(Event event);
        }


        /**
         * Plain holder handed to ArEffectClientFactory.createClient. mInitMode and mActivity must
         * be non-null or construction throws IllegalArgumentException; the whole object is passed
         * to the core as its third createCore argument.
         */
        final class InitParam {
            /**
             * InitMode for initialize ArEffectClient. This variable is mandatory.
             */
            public InitMode mInitMode;

            /**
             * Activity instance which the core operate in. This variable is mandatory.
             */
            public Activity mActivity;

            /**
             * Unique texts to the application that the user provide.
             */
            public String mLabel;

            /**
             * Callback for capture operation.
             * When the user presses the capture button, these methods will be called.
             * AR and capture will perform in sync with each other.
             */
            public CaptureCallback mCaptureCallback;

            /**
             * Callback for video recording.
             * Application does not have to assign this callback method, if not required video recording.
             */
            public VideoRecordingCallback mVideoRecordingCallback;

            /**
             * Callback for events.
             */
            public EventListener mEventListener;

            /**
             *  Additional text of terms of use.
             *
             * @deprecated
             */
            @Deprecated
            public String mTermsOfUse;

            /**
             *  Additional text of EULA (End User Licence Agreement).
             *
             * @deprecated
             */
            @Deprecated
            public String mEula;

            /**
             * Sets the capture callback.
             *
             * @param callback
             */
            public void setCaptureCallback(CaptureCallback callback) {
                // Null is stored as given; no check is made here.
                mCaptureCallback = callback;
            }

            /**
             * Sets the event listener.
             */
            public void setEventListener(EventListener listener) {
                // Null is stored as given; no check is made here.
                mEventListener = listener;
            }

            /**
             * Sets the video recording callback.
             */
            public void setVideoRecordingCallback(VideoRecordingCallback callback) {
                // Null is stored as given; leaving it null is allowed when video recording is not
                // needed.
                mVideoRecordingCallback = callback;
            }
        }

        /**
         * Called when the surface view is created to initialize OpenGLES etc.
         */
        public void onSurfaceCreated();

        /**
         * Called after a surface view is defined.
         *
         * @param width  Number of pixels of the surface view in width direction.
         * @param height Number of pixels of the surface view in height direction.
         */
        public void onSurfaceChanged(int width, int height);

        /**
         * Update all the data before the frame is drawn.
         * Calculate each characters position during this method
         */
        public void onUpdate();

        /**
         * Called for every frame. Draw each characters on the frame through this method.
         */
        public void onDrawFrame();

        /**
         * Called once draw process of a frame has been completed.
         */
        public void onEndDrawFrame();

        /**
         * Passes a native audio buffer to the core for recording.
         *
         * @param audioBufAddr Address of the native buffer where audio data would be stored. Must not be 0.
         * @param audioBufSize Size of the native buffer, in bytes
         * @param numChannels  Number of channels (e.g. 1 representing mono sound)
         */
        public void onRecordAudio(int audioBufAddr, int audioBufSize, int numChannels);

        /**
         * Called at the time when the surface view is destroyed including free graphic memory.
         */
        public void onDestroySurface();

        /**
         * Get the data managed by the ArEffectCore.
         *
         * @param statusBufAddr The address to place the data for managing the ArEffectCore.
         */
        public void getStatus(int statusBufAddr);


        /**
         * If true is returned, the menu-bar is displayed.
         */
        public boolean isStandardUIEnabled();

        /**
         * The menu-bar display can set.
         *
         * @param shouldShow true or false
         */
        public void setStandardUIEnabled(boolean shouldShow);
    }

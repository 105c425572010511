/*
 * Declares the camera operations called through this bridge, plus static helpers that fill in
 * default arguments. Most setters and actions report through a callback whose first argument is a
 * Boolean success flag. Most getters return directly, and many of their results are nullable. Each
 * helper takes the target instance, the explicit arguments, an int mask and a marker. It throws on
 * a non-null marker, replaces only the arguments it has a default for when their bit is set, then
 * calls the abstract method of the same name exactly once. The nested defaults class forwards to
 * these helpers.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Camera control operations.
 */
public interface CameraControl {
    /**
     * Non-null by annotation, so callers may iterate the result without a null check; the ISO and
     * shutter lists carry the same annotation.
     */
    @NotNull
    java.util.List<java.lang.Float> getSupportedExposureCompensations();
    /**
     * Takes a primitive float but returns a nullable Float, so check the result for null before
     * passing it to setExposureCompensation, whose float parameter would throw
     * NullPointerException when a null Float is unboxed.
     */
    @Nullable
    java.lang.Float getNearestExposureCompensation(float value);
    /**
     * The callback gets a Boolean and a String, which the default helper below names success and
     * error; no value comes back from the call itself.
     */
    void setPhotoFileFormat(@NotNull dji.common.camera.SettingsDefinitions.PhotoFileFormat fileFormat, @NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    void addStateListener(@NotNull kotlin.jvm.functions.Function1<? super dji.common.camera.SettingsDefinitions.CameraMode, kotlin.Unit> onMode, @NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.Integer, kotlin.Unit> onRecording, @NotNull kotlin.jvm.functions.Function0<kotlin.Unit> onShootPhoto, @NotNull kotlin.jvm.functions.Function1<? super java.lang.Float, kotlin.Unit> onExposureCompensation, @NotNull kotlin.jvm.functions.Function1<? super com.talralor.minifollow.dji.DjiBridge.StorageInfo, kotlin.Unit> onStorageInfo);
    /**
     * Pairs with stopRecordVideo below; both share the Boolean/String callback shape, and each
     * default helper supplies a no-op callback when mask bit value 1 is set.
     */
    void startRecordVideo(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * cameraName may be null. The default-argument helper below passes null when bit 1 of
     * its mask is set.
     */
    @NotNull
    java.util.List<video.options.VideoResolutionOption> getSupportedVideoProfiles(@Nullable java.lang.String cameraName);
    /**
     * Boxed and nullable, so there are three outcomes: true, false or null; assigning the result
     * straight to a boolean throws NullPointerException on null.
     */
    @Nullable
    java.lang.Boolean isWhiteBalanceAuto();
    /**
     * Shutter speeds are strings, the same type setManualShutter takes, so an entry from this list
     * can be passed to it without conversion.
     */
    @NotNull
    java.util.List<java.lang.String> getSupportedShutterSpeeds();
    void stopRecordVideo(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * ISO values are strings, matching the String parameter of setManualIso.
     */
    @NotNull
    java.util.List<java.lang.String> getSupportedIsoValues();
    /**
     * Nullable Double, while setDigitalZoomFactor takes a primitive double, so a null here must be
     * handled before it is reused as an argument.
     */
    @Nullable
    java.lang.Double getDigitalZoomFactor();
    void enterMediaMode(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    @Nullable
    java.lang.Integer getFocusRingValue();
    /**
     * Unlike the other toggles, its callback's middle argument is a DjiBridge.CameraModeState
     * rather than a Boolean, the same type getWhiteBalanceMode returns.
     */
    void setWhiteBalanceAuto(boolean enabled, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super com.talralor.minifollow.dji.DjiBridge.CameraModeState, ? super java.lang.String, kotlin.Unit> callback);
    void shootPhoto(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    void setFocusRingValue(int value, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Integer, ? super java.lang.String, kotlin.Unit> callback);
    void setStateProvider(@Nullable kotlin.jvm.functions.Function0<com.talralor.minifollow.dji.DjiBridge.StateSnapshot> provider);
    /**
     * The callback reports two Booleans and a String; the default helper names the second one
     * displayedEnabled, separate from the requested enabled flag.
     */
    void setCameraPortraitOrientation(boolean enabled, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * x and y are doubles forwarded as given; only the callback has a default, which the helper
     * selects with mask bit value 4, the third parameter.
     */
    void setAutoFocusTarget(double x, double y, @NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    @Nullable
    java.lang.Boolean isManualFocusEnabled();
    void enterProgramExposureMode(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    void enterManualExposureMode(@NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    void release();
    /**
     * A getter that answers through a callback of Boolean, PhotoFileFormat and String instead of a
     * return value, the counterpart of setPhotoFileFormat.
     */
    void getPhotoFileFormat(@NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super dji.common.camera.SettingsDefinitions.PhotoFileFormat, ? super java.lang.String, kotlin.Unit> callback);
    @NotNull
    kotlin.ranges.IntRange getFocusRingRange();
    /**
     * The callback reports success, a Boolean the default helper names selectedEnabled, and a
     * String.
     */
    void setManualFocusEnabled(boolean enabled, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * The ISO is a String; the callback gets a Boolean and two Strings, the first of which the
     * default helper names selectedValue.
     */
    void setManualIso(@NotNull java.lang.String iso, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.String, ? super java.lang.String, kotlin.Unit> callback);
    @Nullable
    java.lang.Float getExposureCompensationStep();
    /**
     * The listener receives a Boolean, a VideoResolution, a VideoFrameRate and a String, the same
     * resolution and frame-rate types setVideoProfile takes.
     */
    void addVideoProfileListener(@NotNull kotlin.jvm.functions.Function4<? super java.lang.Boolean, ? super dji.sdk.keyvalue.value.camera.VideoResolution, ? super dji.sdk.keyvalue.value.camera.VideoFrameRate, ? super java.lang.String, kotlin.Unit> listener);
    @Nullable
    java.lang.String getCameraName();
    /**
     * Delivers the media list through the callback, alongside a Boolean and a String, rather than
     * returning it.
     */
    void fetchMediaList(@NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.String, ? super java.util.List<dji.sdk.media.MediaFile>, kotlin.Unit> callback);
    @Nullable
    com.talralor.minifollow.dji.DjiBridge.CameraModeState getWhiteBalanceMode();
    /**
     * Callback shape matches setManualIso: a Boolean, then two Strings.
     */
    void setManualShutter(@NotNull java.lang.String shutter, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.String, ? super java.lang.String, kotlin.Unit> callback);
    void setCameraMode(@NotNull dji.common.camera.SettingsDefinitions.CameraMode mode, @NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    @Nullable
    java.lang.String getFirmwareVersion();
    @Nullable
    java.lang.Float getExposureCompensation();
    void setVideoProfile(@NotNull dji.sdk.keyvalue.value.camera.VideoResolution resolution, @NotNull dji.sdk.keyvalue.value.camera.VideoFrameRate frameRate, @NotNull kotlin.jvm.functions.Function2<? super java.lang.Boolean, ? super java.lang.String, kotlin.Unit> callback);
    @NotNull
    kotlin.ranges.IntRange getWhiteBalanceKelvinRange();
    void setWhiteBalanceKelvin(int kelvin, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Integer, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * The callback reports a Float that the default helper names selectedValue, alongside the
     * success Boolean and a String.
     */
    void setExposureCompensation(float value, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Float, ? super java.lang.String, kotlin.Unit> callback);
    /**
     * The callback reports a Double that the default helper names selectedFactor.
     */
    void setDigitalZoomFactor(double factor, @NotNull kotlin.jvm.functions.Function3<? super java.lang.Boolean, ? super java.lang.Double, ? super java.lang.String, kotlin.Unit> callback);
    // Default-argument helpers: each bit set in $mask replaces the matching argument with its default.
    static void setPhotoFileFormat(CameraControl $this, dji.common.camera.SettingsDefinitions.PhotoFileFormat fileFormat, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        // A non-null superCallMarker marks a super call with default arguments. It is rejected before
        // any default is chosen, so nothing reaches $this. The static overloads share names with
        // the abstract methods but take $this, $mask and superCallMarker explicitly, so they override
        // nothing.
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setPhotoFileFormat");
        }
        // Bit value 2 is the second parameter, callback; fileFormat has no default here, so bit
        // value 1 is ignored. Example: mask 3 replaces only the callback, and mask 1 forwards both
        // arguments unchanged.
        if (($mask & 2) != 0) {
            // The default callback forwards to onPhotoFileFormatSet, which ignores its arguments
            // and returns Unit.INSTANCE, so a defaulted call still goes through but its result is
            // dropped.
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onPhotoFileFormatSet(success, error);
                return Unit.INSTANCE;
            });
        }
        // Runs exactly once on every path past the marker check, with the caller's own callback
        // when bit value 2 is clear.
        $this.setPhotoFileFormat(fileFormat, callback);
    }
    /**
     * No-op sink for the default callback; returning Unit.INSTANCE satisfies the Kotlin function's
     * Unit return type.
     */
    static Unit onPhotoFileFormatSet(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * With callback as the only explicit argument, bit value 1 selects its default;
     * stopRecordVideo, enterMediaMode, shootPhoto and both exposure-mode helpers use the same bit.
     */
    static void startRecordVideo(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startRecordVideo");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onRecordingStarted(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.startRecordVideo(callback);
    }
    /**
     * Like every on... hook in this interface, it ignores its arguments, so any behavior added
     * here applies to every startRecordVideo call made with a defaulted callback.
     */
    static Unit onRecordingStarted(boolean success, String error) {
        return Unit.INSTANCE;
    }
    static void stopRecordVideo(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopRecordVideo");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onRecordingStopped(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.stopRecordVideo(callback);
    }
    static Unit onRecordingStopped(boolean success, String error) {
        return Unit.INSTANCE;
    }
    static void enterMediaMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enterMediaMode");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onMediaModeEntered(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.enterMediaMode(callback);
    }
    static Unit onMediaModeEntered(boolean success, String error) {
        return Unit.INSTANCE;
    }
    static void shootPhoto(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: shootPhoto");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onPhotoShot(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.shootPhoto(callback);
    }
    static Unit onPhotoShot(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * The program and manual exposure helpers differ only in which abstract method and hook they
     * call.
     */
    static void enterProgramExposureMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enterProgramExposureMode");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onProgramExposureModeEntered(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.enterProgramExposureMode(callback);
    }
    static Unit onProgramExposureModeEntered(boolean success, String error) {
        return Unit.INSTANCE;
    }
    static void enterManualExposureMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: enterManualExposureMode");
        }
        if (($mask & 1) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onManualExposureModeEntered(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.enterManualExposureMode(callback);
    }
    static Unit onManualExposureModeEntered(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * Callback is the third parameter, so its bit value is 4. Example: mask 4 swaps in the no-op
     * callback; mask 3 marks x and y, which have no defaults, so all three arguments pass through
     * unchanged.
     */
    static void setAutoFocusTarget(CameraControl $this, double x, double y, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setAutoFocusTarget");
        }
        if (($mask & 4) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onAutoFocusTargetSet(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.setAutoFocusTarget(x, y, callback);
    }
    static Unit onAutoFocusTargetSet(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * As with setAutoFocusTarget, the callback sits third and uses bit value 4; resolution and
     * frameRate are always forwarded.
     */
    static void setVideoProfile(CameraControl $this, dji.sdk.keyvalue.value.camera.VideoResolution resolution, dji.sdk.keyvalue.value.camera.VideoFrameRate frameRate, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setVideoProfile");
        }
        if (($mask & 4) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onVideoProfileSet(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.setVideoProfile(resolution, frameRate, callback);
    }
    static Unit onVideoProfileSet(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * Bit value 2 selects the callback, as in setPhotoFileFormat; mode is never replaced.
     */
    static void setCameraMode(CameraControl $this, dji.common.camera.SettingsDefinitions.CameraMode mode, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCameraMode");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function2<java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, error) -> {
                onCameraModeSet(success, error);
                return Unit.INSTANCE;
            });
        }
        $this.setCameraMode(mode, callback);
    }
    static Unit onCameraModeSet(boolean success, String error) {
        return Unit.INSTANCE;
    }
    /**
     * From here through setDigitalZoomFactor, every helper's callback is a three-argument
     * function, and bit value 2 selects its default in all of them.
     */
    static void setCameraPortraitOrientation(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setCameraPortraitOrientation");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, displayedEnabled, error) -> {
                onCameraPortraitOrientationSet(success, displayedEnabled, error);
                return Unit.INSTANCE;
            });
        }
        $this.setCameraPortraitOrientation(enabled, callback);
    }
    /**
     * Takes the reported flag as a boxed Boolean, so a null value from an implementation reaches
     * it without unboxing.
     */
    static Unit onCameraPortraitOrientationSet(boolean success, Boolean enabled, String error) {
        return Unit.INSTANCE;
    }
    /**
     * The parameter is named value here but iso on the interface method; arguments are matched by
     * position, so the names need not agree.
     */
    static void setManualIso(CameraControl $this, java.lang.String value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setManualIso");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.String, java.lang.String, kotlin.Unit>)((success, selectedValue, error) -> {
                onManualIsoSet(success, selectedValue, error);
                return Unit.INSTANCE;
            });
        }
        $this.setManualIso(value, callback);
    }
    static Unit onManualIsoSet(boolean success, String value, String error) {
        return Unit.INSTANCE;
    }
    static void setManualShutter(CameraControl $this, java.lang.String value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setManualShutter");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.String, java.lang.String, kotlin.Unit>)((success, selectedValue, error) -> {
                onManualShutterSet(success, selectedValue, error);
                return Unit.INSTANCE;
            });
        }
        $this.setManualShutter(value, callback);
    }
    static Unit onManualShutterSet(boolean success, String value, String error) {
        return Unit.INSTANCE;
    }
    static void setManualFocusEnabled(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setManualFocusEnabled");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Boolean, java.lang.String, kotlin.Unit>)((success, selectedEnabled, error) -> {
                onManualFocusEnabledSet(success, selectedEnabled, error);
                return Unit.INSTANCE;
            });
        }
        $this.setManualFocusEnabled(enabled, callback);
    }
    static Unit onManualFocusEnabledSet(boolean success, Boolean enabled, String error) {
        return Unit.INSTANCE;
    }
    /**
     * Only the callback has a default; value is forwarded as given, with no snapping to the
     * supported list or step.
     */
    static void setExposureCompensation(CameraControl $this, float value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setExposureCompensation");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Float, java.lang.String, kotlin.Unit>)((success, selectedValue, error) -> {
                onExposureCompensationSet(success, selectedValue, error);
                return Unit.INSTANCE;
            });
        }
        $this.setExposureCompensation(value, callback);
    }
    static Unit onExposureCompensationSet(boolean success, Float value, String error) {
        return Unit.INSTANCE;
    }
    /**
     * The default callback takes a CameraModeState where the other toggles take a Boolean,
     * matching the interface method's callback type.
     */
    static void setWhiteBalanceAuto(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setWhiteBalanceAuto");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, com.talralor.minifollow.dji.DjiBridge.CameraModeState, java.lang.String, kotlin.Unit>)((success, mode, error) -> {
                onWhiteBalanceAutoSet(success, mode, error);
                return Unit.INSTANCE;
            });
        }
        $this.setWhiteBalanceAuto(enabled, callback);
    }
    static Unit onWhiteBalanceAutoSet(boolean success, DjiBridge.CameraModeState mode, String error) {
        return Unit.INSTANCE;
    }
    /**
     * kelvin is forwarded without being checked against getWhiteBalanceKelvinRange; only the
     * callback can be defaulted.
     */
    static void setWhiteBalanceKelvin(CameraControl $this, int kelvin, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setWhiteBalanceKelvin");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Integer, java.lang.String, kotlin.Unit>)((success, value, error) -> {
                onWhiteBalanceKelvinSet(success, value, error);
                return Unit.INSTANCE;
            });
        }
        $this.setWhiteBalanceKelvin(kelvin, callback);
    }
    static Unit onWhiteBalanceKelvinSet(boolean success, Integer value, String error) {
        return Unit.INSTANCE;
    }
    /**
     * Same pattern: value is forwarded as given, and bit value 2 swaps in the no-op callback.
     */
    static void setFocusRingValue(CameraControl $this, int value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setFocusRingValue");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Integer, java.lang.String, kotlin.Unit>)((success, selectedValue, error) -> {
                onFocusRingValueSet(success, selectedValue, error);
                return Unit.INSTANCE;
            });
        }
        $this.setFocusRingValue(value, callback);
    }
    static Unit onFocusRingValueSet(boolean success, Integer value, String error) {
        return Unit.INSTANCE;
    }
    /**
     * factor passes through unchanged, whatever its sign or size; only the callback has a default.
     */
    static void setDigitalZoomFactor(CameraControl $this, double factor, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setDigitalZoomFactor");
        }
        if (($mask & 2) != 0) {
            callback = (kotlin.jvm.functions.Function3<java.lang.Boolean, java.lang.Double, java.lang.String, kotlin.Unit>)((success, selectedFactor, error) -> {
                onDigitalZoomFactorSet(success, selectedFactor, error);
                return Unit.INSTANCE;
            });
        }
        $this.setDigitalZoomFactor(factor, callback);
    }
    static Unit onDigitalZoomFactorSet(boolean success, Double factor, String error) {
        return Unit.INSTANCE;
    }
    /**
     * The only helper that returns a value; it hands back the implementation's list as a raw List,
     * dropping the VideoResolutionOption element type.
     */
    static java.util.List getSupportedVideoProfiles(CameraControl $this, java.lang.String cameraName, int $mask, Object superCallMarker) {
        if (superCallMarker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getSupportedVideoProfiles");
        }
        // Bit 1 defaults cameraName to null, matching the @Nullable parameter on the interface
        // method. A mask of 0 forwards the caller's string, including null.
        if (($mask & 1) != 0) {
            cameraName = null;
        }
        return $this.getSupportedVideoProfiles(cameraName);
    }

    /**
     * Consolidated default-arguments helpers.
     */
    final class CameraControlDefaults {
        /**
         * As a member of an interface, this class is implicitly public and static. Each method
         * forwards every argument, mask included, unchanged to the CameraControl helper of the
         * same name, so defaults and the superCallMarker check happen only there.
         */
        public static void setPhotoFileFormat(CameraControl $this, dji.common.camera.SettingsDefinitions.PhotoFileFormat fileFormat, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.setPhotoFileFormat($this, fileFormat, callback, $mask, superCallMarker); }
        /**
         * Each forwarder keeps the CameraControl helper's parameter order, with $this first and
         * $mask and the marker last, so bit values mean the same thing at both levels.
         */
        public static void startRecordVideo(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.startRecordVideo($this, callback, $mask, superCallMarker); }
        public static void stopRecordVideo(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.stopRecordVideo($this, callback, $mask, superCallMarker); }
        public static void enterMediaMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.enterMediaMode($this, callback, $mask, superCallMarker); }
        public static void shootPhoto(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.shootPhoto($this, callback, $mask, superCallMarker); }
        public static void enterProgramExposureMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.enterProgramExposureMode($this, callback, $mask, superCallMarker); }
        public static void enterManualExposureMode(CameraControl $this, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.enterManualExposureMode($this, callback, $mask, superCallMarker); }
        /**
         * x and y sit between $this and callback, so bit value 4 here still addresses the
         * callback.
         */
        public static void setAutoFocusTarget(CameraControl $this, double x, double y, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.setAutoFocusTarget($this, x, y, callback, $mask, superCallMarker); }
        public static void setVideoProfile(CameraControl $this, dji.sdk.keyvalue.value.camera.VideoResolution resolution, dji.sdk.keyvalue.value.camera.VideoFrameRate frameRate, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.setVideoProfile($this, resolution, frameRate, callback, $mask, superCallMarker); }
        public static void setCameraMode(CameraControl $this, dji.common.camera.SettingsDefinitions.CameraMode mode, kotlin.jvm.functions.Function2 callback, int $mask, Object superCallMarker) { CameraControl.setCameraMode($this, mode, callback, $mask, superCallMarker); }
        public static void setCameraPortraitOrientation(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setCameraPortraitOrientation($this, enabled, callback, $mask, superCallMarker); }
        public static void setManualIso(CameraControl $this, java.lang.String value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setManualIso($this, value, callback, $mask, superCallMarker); }
        public static void setManualShutter(CameraControl $this, java.lang.String value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setManualShutter($this, value, callback, $mask, superCallMarker); }
        public static void setManualFocusEnabled(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setManualFocusEnabled($this, enabled, callback, $mask, superCallMarker); }
        public static void setExposureCompensation(CameraControl $this, float value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setExposureCompensation($this, value, callback, $mask, superCallMarker); }
        public static void setWhiteBalanceAuto(CameraControl $this, boolean enabled, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setWhiteBalanceAuto($this, enabled, callback, $mask, superCallMarker); }
        public static void setWhiteBalanceKelvin(CameraControl $this, int kelvin, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setWhiteBalanceKelvin($this, kelvin, callback, $mask, superCallMarker); }
        public static void setFocusRingValue(CameraControl $this, int value, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setFocusRingValue($this, value, callback, $mask, superCallMarker); }
        public static void setDigitalZoomFactor(CameraControl $this, double factor, kotlin.jvm.functions.Function3 callback, int $mask, Object superCallMarker) { CameraControl.setDigitalZoomFactor($this, factor, callback, $mask, superCallMarker); }
        /**
         * The only forwarder that returns a value; it returns the helper's raw List as is.
         */
        public static java.util.List getSupportedVideoProfiles(CameraControl $this, java.lang.String cameraName, int $mask, Object superCallMarker) { return CameraControl.getSupportedVideoProfiles($this, cameraName, $mask, superCallMarker); }
    }
}

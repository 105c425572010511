/*
 * Groups camera setting value sets as nested enums under one holder class, whose private
 * constructor leaves INSTANCE as the only instance. Each enum builds its entries list once in a
 * static block from values() and returns that same list from getEntries(), in declaration order.
 * Only ExposureCompensation carries data: each constant stores an EV offset that getEv() returns.
 */
package dji.common.camera;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 1)
public final class SettingsDefinitions {
    @NotNull
    public static final SettingsDefinitions INSTANCE = new SettingsDefinitions();
    public static final int $stable = 0;

    /**
     * Offsets run from -3.0 to +3.0 EV, with each whole EV split into steps of 0.3, 0.4 and 0.3
     * (for example -3.0, -2.7, -2.3, -2.0). UNKNOWN comes last.
     */
    public enum ExposureCompensation {
        NEG_3_0(-3.0f),
        NEG_2_7(-2.7f),
        NEG_2_3(-2.3f),
        NEG_2_0(-2.0f),
        NEG_1_7(-1.7f),
        NEG_1_3(-1.3f),
        NEG_1_0(-1.0f),
        NEG_0_7(-0.7f),
        NEG_0_3(-0.3f),
        NEG_0(0.0f),
        POS_0_3(0.3f),
        POS_0_7(0.7f),
        POS_1_0(1.0f),
        POS_1_3(1.3f),
        POS_1_7(1.7f),
        POS_2_0(2.0f),
        POS_2_3(2.3f),
        POS_2_7(2.7f),
        POS_3_0(3.0f),
        /**
         * NaN marks an unknown offset. NaN never compares equal to any float, even itself, so a
         * lookup that matches getEv() with == can never pick UNKNOWN.
         */
        UNKNOWN(Float.NaN);

        private static final EnumEntries $ENTRIES;
        /**
         * Set once by the constructor and fixed for each constant.
         */
        private final float ev;

        @NotNull
        public static EnumEntries<ExposureCompensation> getEntries() {
            return $ENTRIES;
        }

        private ExposureCompensation(float ev) {
            this.ev = ev;
        }

        public final float getEv() {
            return this.ev;
        }

        static {
            // The static block runs after every constant has been created, so values() already
            // holds all twenty in declaration order.
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    public enum FlatCameraMode {
        PHOTO_SINGLE,
        VIDEO_NORMAL;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<FlatCameraMode> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    public enum PhotoFileFormat {
        JPEG,
        RAW,
        RAW_AND_JPEG;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<PhotoFileFormat> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    private SettingsDefinitions() {
    }

    public enum CameraMode {
        SHOOT_PHOTO,
        RECORD_VIDEO,
        MEDIA_DOWNLOAD,
        PLAYBACK;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<CameraMode> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    public enum StorageLocation {
        SDCARD,
        INTERNAL_STORAGE;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<StorageLocation> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    /**
     * With SINGLE as its only constant, getEntries() for this enum returns a one-element list.
     */
    public enum ShootPhotoMode {
        SINGLE;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<ShootPhotoMode> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    public enum VideoFrameRate {
        FRAME_RATE_24_FPS,
        FRAME_RATE_25_FPS,
        FRAME_RATE_30_FPS,
        FRAME_RATE_48_FPS,
        FRAME_RATE_50_FPS,
        FRAME_RATE_60_FPS,
        /**
         * UNKNOWN is declared last, so ordinal() and entry order put it after FRAME_RATE_60_FPS.
         */
        UNKNOWN;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<VideoFrameRate> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }

    /**
     * Each real constant's name gives the width and height in pixels. UNKNOWN covers any other
     * value.
     */
    public enum VideoResolution {
        RESOLUTION_3840x2160,
        RESOLUTION_2720x1530,
        RESOLUTION_1920x1080,
        UNKNOWN;

        private static final EnumEntries $ENTRIES;

        @NotNull
        public static EnumEntries<VideoResolution> getEntries() {
            return $ENTRIES;
        }

        static {
            $ENTRIES = EnumEntriesKt.enumEntries(values());
        }
    }
}

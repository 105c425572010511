/*
 * Implements FlightStatus as a stateless singleton that reads each value from DjiBridge's
 * companion at call time. A null from DjiBridge reaches the caller unchanged in the boxed getters,
 * while the primitive boolean getters always yield a value. Nothing is cached, so two separate
 * getter calls can observe different aircraft states, whereas snapshot() gathers its values
 * through a single DjiBridge call.
 */
package app.bridge;

import com.talralor.minifollow.dji.DjiBridge;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields besides INSTANCE, so every read depends only on DjiBridge's current values.
 */
public final class DjiFlightStatus implements FlightStatus {
   @NotNull
   public static final DjiFlightStatus INSTANCE = new DjiFlightStatus();

   /**
    * Each getter is one call into DjiBridge's companion, and a null result is passed on rather
    * than replaced by a default.
    */
   @Override
   public @Nullable Integer getRcSignalLevel() {
      return DjiBridge.Companion.getRcSignalLevel();
   }

   @Override
   public @Nullable Float getSignalQuality() {
      return DjiBridge.Companion.getSignalQuality();
   }

   @Override
   public @Nullable Float getSpeed() {
      return DjiBridge.Companion.getSpeed();
   }

   @Override
   public @Nullable Float getAltitude() {
      return DjiBridge.Companion.getAltitude();
   }

   @Override
   public @Nullable Integer getSatelliteCount() {
      return DjiBridge.Companion.getSatelliteCount();
   }

   @Override
   public @Nullable Long getTimestamp() {
      return DjiBridge.Companion.getTimestamp();
   }

   /**
    * The compass and GPS states are non-null by signature, unlike the numeric readings around
    * them.
    */
   @Override
   public @NotNull DjiBridge.CompassState getCompassStatus() {
      return DjiBridge.Companion.getCompassStatus();
   }

   @Override
   public boolean isLanded() {
      return DjiBridge.Companion.isLanded();
   }

   @Override
   public boolean isMotorsOn() {
      return DjiBridge.Companion.isMotorsOn();
   }

   @Override
   public boolean isFlying() {
      return DjiBridge.Companion.isFlying();
   }

   @Override
   @Nullable
   public Integer getWarningLevel() {
      return DjiBridge.Companion.getWarningLevel();
   }

   @Override
   public @NotNull DjiBridge.ConnectionState getGpsStatus() {
      return DjiBridge.Companion.getGpsStatus();
   }

   @Override
   public @Nullable DjiBridge.FlightProfile getFlightProfile() {
      return DjiBridge.Companion.getFlightProfile();
   }

   @Override
   public @Nullable DjiBridge.FlightProfile getMiniFlightProfile() {
      return DjiBridge.Companion.getMiniFlightProfile();
   }

   @Override
   public @Nullable Integer getFlightModeCode() {
      return DjiBridge.Companion.getFlightModeCode();
   }

   @Override
   public @Nullable Integer getMaxFlightDistance() {
      return DjiBridge.Companion.getMaxFlightDistance();
   }

   @Override
   public @Nullable Integer getMaxFlightAltitude() {
      return DjiBridge.Companion.getMaxFlightAltitude();
   }

   @Override
   public @Nullable Integer getGoHomeAltitude() {
      return DjiBridge.Companion.getGoHomeAltitude();
   }

   @Override
   public @Nullable String getFirmwareVersion() {
      return DjiBridge.Companion.getFirmwareVersion();
   }

   @Override
   public boolean isVirtualStickEnabled() {
      return DjiBridge.Companion.isVirtualStickEnabled();
   }

   @Override
   public boolean isHomePointSet() {
      return DjiBridge.Companion.isHomePointSet();
   }

   @Override
   public boolean isGoingHome() {
      return DjiBridge.Companion.isGoingHome();
   }

   /**
    * Returns a boxed Boolean that may be null, so unboxing it directly can throw, unlike the
    * primitive flags elsewhere in this class.
    */
   @Override
   public @Nullable Boolean isSensorCalibrated() {
      return DjiBridge.Companion.isSensorCalibrated();
   }

   @Override
   public boolean isAutoTakeoffActive() {
      return DjiBridge.Companion.isAutoTakeoffActive();
   }

   @Override
   public boolean isAutoLandingActive() {
      return DjiBridge.Companion.isAutoLandingActive();
   }

   @Override
   public @Nullable Float getBatteryLevel() {
      return DjiBridge.Companion.getBatteryLevel();
   }

   /**
    * The timeout goes to DjiBridge unchanged; FlightStatus's default-argument helper supplies 1200
    * ms when a caller omits it. A null result reaches the caller as is.
    */
   @Override
   public @Nullable DjiBridge.DjiStatusSnapshot readFlightSecuritySettings(long timeoutMs) {
      return DjiBridge.Companion.readFlightSecuritySettings(timeoutMs);
   }

   /**
    * Backed by DjiBridge's readStatusSnapshot, which takes no timeout and, by this signature,
    * never returns null.
    */
   @Override
   public @NotNull DjiBridge.DjiStatusSnapshot snapshot() {
      return DjiBridge.Companion.readStatusSnapshot();
   }
}

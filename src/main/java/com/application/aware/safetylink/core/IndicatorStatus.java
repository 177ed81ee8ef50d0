/*
 * Holds the indicator states for the companion, GPS, monitor, server and bivy links, plus a flag
 * for showing the companion and the last monitor response time. Each setter, and set for a whole
 * copy, returns whether a value changed, which lets callers redraw only when something differs.
 * Every state starts as BAD and the flag starts as false.
 */
package com.application.aware.safetylink.core;

import com.application.aware.safetylink.core.companion.IndicatorImageManager;

public class IndicatorStatus {
  private boolean showCompanion;
  private IndicatorImageManager.IndicatorState companionStatus;
  private IndicatorImageManager.IndicatorState gpsStatus;
  private IndicatorImageManager.IndicatorState monitorStatus;
  private IndicatorImageManager.IndicatorState serverStatus;
  private IndicatorImageManager.IndicatorState bivyStatus;

  /**
   * Not copied by the copy constructor or by set, and never part of change detection; only
   * setStatusOfMON writes it.
   */
  private long monitorResponseTime;

  public IndicatorStatus() {
    showCompanion = false;
    companionStatus = IndicatorImageManager.IndicatorState.BAD;
    gpsStatus = IndicatorImageManager.IndicatorState.BAD;
    monitorStatus = IndicatorImageManager.IndicatorState.BAD;
    bivyStatus = IndicatorImageManager.IndicatorState.BAD;
    serverStatus = IndicatorImageManager.IndicatorState.BAD;
  }

  /**
   * Copies every state and the flag but leaves monitorResponseTime at its default of 0.
   */
  public IndicatorStatus(IndicatorStatus src) {
    showCompanion = src.showCompanion;
    companionStatus = src.companionStatus;
    gpsStatus = src.gpsStatus;
    monitorStatus = src.monitorStatus;
    serverStatus = src.serverStatus;
    bivyStatus = src.bivyStatus;
  }

  /**
   * Copies the states from src. Returns true if showCompanion or the companion, GPS, monitor,
   * server or bivy state differed.
   */
  public boolean set(IndicatorStatus src) {
    // The change flag must be computed before the assignments below, because comparing afterwards
    // would always yield false.
    boolean retval = (showCompanion != src.showCompanion)
        || (companionStatus != src.companionStatus) || (gpsStatus != src.gpsStatus)
        || (monitorStatus != src.monitorStatus) || (serverStatus != src.serverStatus)
        || (bivyStatus != src.bivyStatus);

    showCompanion = src.showCompanion;
    companionStatus = src.companionStatus;
    gpsStatus = src.gpsStatus;
    monitorStatus = src.monitorStatus;
    serverStatus = src.serverStatus;
    bivyStatus = src.bivyStatus;

    return retval;
  }

  public boolean ShowCompanion() {
    return showCompanion;
  }

  public IndicatorImageManager.IndicatorState statusOfCompanion() {
    return companionStatus;
  }

  public IndicatorImageManager.IndicatorState statusOfGPS() {
    return gpsStatus;
  }

  public IndicatorImageManager.IndicatorState statusOfMON() {
    return monitorStatus;
  }

  public IndicatorImageManager.IndicatorState statusOfSVR() {
    return serverStatus;
  }

  public IndicatorImageManager.IndicatorState statusOfBivy() {
    return bivyStatus;
  }

  public long responseTimeMON() {
    return monitorResponseTime;
  }

  public boolean setStatusOfGPS(IndicatorImageManager.IndicatorState state) {
    boolean retval = (gpsStatus != state);
    gpsStatus = state;
    return retval;
  }

  /**
   * The return value tracks only the state: the response time is stored even when the state is
   * unchanged, so going from ON with 100 to ON with 250 saves 250 and returns false.
   */
  public boolean setStatusOfMON(IndicatorImageManager.IndicatorState state, long routeTime) {
    boolean retval = (monitorStatus != state);
    monitorStatus = state;
    monitorResponseTime = routeTime;
    return retval;
  }

  public boolean setShowCompanion(boolean set) {
    boolean retval = (showCompanion != set);
    showCompanion = set;
    return retval;
  }


  public boolean setStatusOfSVR(IndicatorImageManager.IndicatorState state) {
    boolean retval = (serverStatus != state);
    serverStatus = state;
    return retval;
  }

  public boolean setStatusOfCompanion(IndicatorImageManager.IndicatorState state) {
    boolean retval = (companionStatus != state);
    companionStatus = state;
    return retval;
  }

  public boolean setStatusOfBivy(IndicatorImageManager.IndicatorState state) {
    boolean retval = (bivyStatus != state);
    bivyStatus = state;
    return retval;
  }

}

package com.melvetor.stepsapp.util;

/**
 * Callbacks for changes to goal, units or loaded measurement data.
 */
public interface OnMeasurmentsChangeListener {

    void onGoalChanged(boolean takeSnapShot);

    void onDataLoaded();

    void onDataCleared();

    void onDataReset();

    void onUnitsChanged(boolean takeSnapShot);

    void onMeasurementsRefreshed();

}

package com.melvetor.stepsapp.util;

/**
 * Callbacks for changes to gender, units or loaded measurement data.
 */
public interface OnMeasurmentsChangeListener {

    void onGenderChanged(boolean male);

    void onDataLoaded();

    void onDataCleared();

    void onDataReset();

    void onUnitsChanged(boolean metric);

    void onMeasurementsRefreshed();

}

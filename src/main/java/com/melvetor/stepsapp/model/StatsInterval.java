package com.melvetor.stepsapp.model;

import app.energy.PaceCalculator;

import timber.log.Timber;

public abstract class StatsInterval extends BaseInterval{

    public StatsInterval(long intervalTimestamp, int intervalType){
        super(intervalTimestamp, intervalType);
    }

    /**
     * Returns null on any failure, for example a class without a public no-arg constructor. The
     * exception is only logged at debug level.
     */
    public static <T extends StatsInterval> T getNewInterval(Class<T> clazz, long intervalTimestamp){
        try {
            // create a new instance of the requested interval class
            StatsInterval newInterval = clazz.newInstance();
            newInterval.timestamp = intervalTimestamp;
            // Date fields are filled before saving so the stored row already carries them.
            newInterval.calculateDateInfos();

            // save it to the database
            newInterval.save();

            return clazz.cast(newInterval);

        } catch (Exception ex){
            Timber.d(ex);
            return null;
        }
    }

    /**
     * Adds steps, calories and distance and recalculates the active minutes.
     */
    public void increaseIntervalBy(int count, float caloriesBurned, float distance, float paceFactor) {
        this.steps += count;
        this.calories += caloriesBurned;
        this.distance += distance;
        // Active minutes are recomputed from the running totals rather than incremented.
        this.activeMinutes = PaceCalculator.estimateMinutes(this.distance, this.steps, paceFactor);
    }
}

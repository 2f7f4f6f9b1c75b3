/*
 * Holds one user's profile, settings and daily goals as a plain object. Gson turns it to and from
 * JSON, and LocalUserStore persists it through saveLocalUserState. The getters turn stored values
 * into display strings: height in centimeters, step length in meters and weight in kilograms. On
 * Android N and later they use ICU MeasureFormat with the default locale, and below that they
 * build a plain string. changeGoal moves the step goal along the fixed ladder in validDailySteps,
 * and getWeight changes newWeight in place when it migrates or rescales it.
 */
package com.melvetor.stepsapp.account;

import android.content.Context;
import android.content.res.Resources;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.icu.util.ULocale;
import android.os.Build;

import com.google.gson.Gson;
import com.melvetor.stepsapp.R;

import java.util.Arrays;
import java.util.Calendar;

import javax.annotation.Nullable;

import com.melvetor.stepsapp.account.LocalUserStore;

public class LocalUser {

    /**
     * Allowed step goals, sorted ascending; changeGoal relies on this order both for its neighbour
     * rungs and for Arrays.binarySearch, which needs a sorted array. There are 36 values, from
     * 1000 to 60000.
     */
    public static int[] validDailySteps = new int[]{1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500,
            5000, 5500, 6000, 6500, 7000, 7500, 8000, 8500, 9000, 9500, 10000, 10500,
            11000, 11500, 12000, 12500, 13000, 13500, 14000, 14500, 15000, 17500, 20000, 25000,
            30000, 40000, 50000, 60000};
    /**
     * * Deprecated attributes
     **/
    @Deprecated
    @Nullable
    public String installId;
    /**
     * * Deprecated attributes
     **/
    @Deprecated
    @Nullable
    public String token;
    /**
     * * Deprecated attributes
     **/
    @Deprecated
    public boolean tosAgreed;
    @Deprecated
    public int weight;
    @Deprecated
    public int age = 19;
    public boolean genderMale;
    public float newWeight;
    public int height;

    /**
     * Field initializers run in declaration order, so age is already 19 here and a new instance
     * starts with a birth year 19 years before the current one.
     */
    public int yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - age;
    public float stepLength;
    public boolean automaticStepLength = true;
    public int stepsPerDay;

    public int theme;

    public int dailyCaloriesGoal = 300;
    public double dailyDistanceGoal = 3000.0d;
    public int dailyDurationGoal = 1800;
    public boolean dailyGoalsActive = true;

    private boolean finishedOnboarding = true;

    public boolean metric = true;
    public boolean isPro = false;

    /**
     * Gson fills only the fields present in the JSON; fields absent from it keep their initializer
     * values, such as dailyCaloriesGoal 300.
     */
    public static LocalUser fromJson(String jsonString) {
        return new Gson().fromJson(jsonString, LocalUser.class);
    }

    public static LocalUser getDefault() {
        LocalUser user = new LocalUser();
        user.newWeight = 55;

        user.height = 160;

        user.genderMale = true;

        user.stepLength = 0.78f;
        user.automaticStepLength = true;
        user.stepsPerDay = 10000;

        user.yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - 19;

        user.theme = 3;
        user.metric = true;

        user.finishedOnboarding = true;

        user.dailyGoalsActive = true;
        user.dailyCaloriesGoal = 300;
        user.dailyDistanceGoal = 3000.0d;
        user.dailyDurationGoal = 1800;

        user.tosAgreed = true;

        return user;
    }

    /**
     * Moves stepsPerDay one rung up or down validDailySteps and returns the result, staying put at
     * either end. A goal not on the ladder is first reset to 10000. Example: 10000 is at index 18,
     * so increase gives 10500; 12345 becomes 10000, then decrease gives 9500; 60000 with increase
     * stays 60000.
     */
    public int changeGoal(boolean increase) {
        int currentPos = 0;
        boolean inArray = false;

        // When the goal is not found, currentPos ends at the array length, so inArray is what
        // tells the two cases apart.
        for (int element : validDailySteps) {
            if (stepsPerDay == element) {
                inArray = true;
                break;
            }
            currentPos++;
        }

        //default value when outside of array
        if (!inArray) {
            stepsPerDay = 10000;
            currentPos = Arrays.binarySearch(validDailySteps, stepsPerDay);
        }

        //increase goal
        if (increase) {
            if (currentPos < validDailySteps.length - 1) {
                stepsPerDay = validDailySteps[currentPos + 1];
                return stepsPerDay;
            }
        }

        //decrase goal
        if (!increase) {
            if (currentPos > 0) {
                stepsPerDay = validDailySteps[currentPos - 1];
            }
        }

        return stepsPerDay;
    }

    /**
     * Age is the current calendar year minus yearOfBirth, with the birth date inside the year
     * ignored, followed by the lowercased R.string.years text.
     */
    public String getAge(Resources res) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        currentYear = currentYear - yearOfBirth;

        return String.format("%s %s", currentYear,
                res.getString(R.string.years).toLowerCase());
    }

    public String getHeight() {
        if (!metric) {
            // Converts centimeters to whole inches, then splits them into feet and remaining
            // inches: 160 cm × 0.393701 = 62.99, which rounds to 63 and gives 5 ft 3 in.
            int feet = Math.round(height * 0.393701f) / 12;
            int rest = Math.round(height * 0.393701f) % 12;

            // MeasureFormat and the android.icu classes need API 24 (Android N), so older devices
            // get the hand-built string.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(feet, MeasureUnit.FOOT),
                        new Measure(rest, MeasureUnit.INCH)
                );
            } else {
                return feet + "' " + rest + "''";
            }
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(height, MeasureUnit.CENTIMETER));
            } else {
                return String.format("%s cm", height);
            }
        }
    }

    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public String getStepLength(Resources res) {
        if (this.automaticStepLength) {
            return res.getString(R.string.step_length_automatic);
        } else if (metric) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(Math.round(this.stepLength * 100), MeasureUnit.CENTIMETER));
            } else {
                return String.format("%scm", Math.round(this.stepLength * 100));
            }
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(Math.round(this.stepLength * 100 * 0.393701f), MeasureUnit.INCH));
            } else {
                return String.format("%sin", Math.round(this.stepLength * 100 * 0.393701f));
            }
        }
    }

    public int getStepsPerDay() {
        return stepsPerDay;
    }

    public String getWeight() {
        // Copies the deprecated weight once; after that newWeight is non-zero, so this branch no
        // longer fires.
        if (newWeight == 0 && weight > 0) {
            newWeight = weight;
        }
        // Values above 1000 are divided by 1000, so 55000 becomes 55, and the field keeps the new
        // value.
        if (newWeight > 1000) {
            newWeight = newWeight / 1000;
        }

        // Rounds to one decimal: 55.34 becomes 553.4, rounds to 553, and ends as 55.3.
        double roundedWeightCalc = Math.round(newWeight * 10) / 10.0;

        if (!metric) {
            // Converts to pounds, capped at 799.9: 55 kg gives 121.25, which is shown as 121.3.
            float calculatedWeight = (newWeight * 2.20462f);
            if (calculatedWeight > 799.9f) {
                calculatedWeight = 799.9f;
            }

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(Math.round(calculatedWeight * 10) / 10.0, MeasureUnit.POUND));
            } else {
                //fall back
                int calculatedWeightRnd = (int) Math.round(roundedWeightCalc * 2.204620f);
                // Uses the already rounded kilograms and drops the decimal: 55.3 × 2.20462 =
                // 121.9, shown as 122lbs.
                return String.format("%slbs", calculatedWeightRnd);
            }
        } else {

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                return MeasureFormat.getInstance(ULocale.getDefault(), MeasureFormat.FormatWidth.SHORT).formatMeasures(
                        new Measure(roundedWeightCalc, MeasureUnit.KILOGRAM));
            } else {
                return String.format("%skg", (int) Math.round(roundedWeightCalc));
            }
        }
    }

    public Boolean isOnboardingFinished() {
        return this.finishedOnboarding;
    }

    /**
     * Nothing in this class writes storage itself, so changed fields persist only through this
     * call.
     */
    public void saveLocalUserState(Context context) {
        LocalUserStore.save(context, this);
    }

    /**
     * Both branches truncate the value to a whole number before storing it in the double field,
     * with no unit conversion: 3050.7 is stored as 3050.
     */
    public void setDistanceGoal(double distance) {
        if (metric) {
            this.dailyDistanceGoal = (int) ((distance / 100d) * 100);
        } else {
            this.dailyDistanceGoal = (int) distance;
        }
    }

    public void setOnboardingFinished() {
        this.finishedOnboarding = true;
    }
}

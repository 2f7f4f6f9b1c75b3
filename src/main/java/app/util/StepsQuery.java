/*
 * Adds up the steps column of DayInterval_Table rows whose timestamp lies in the half-open range
 * [startDate, endDate), selecting from MonthInterval through DBFlow. The sum is read from the
 * steps field of the single returned model.
 */
package app.util;

import com.melvetor.stepsapp.model.DayInterval_Table;
import com.melvetor.stepsapp.model.MonthInterval;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class StepsQuery {

    public static int sumStepsBetweenDates(long startDate, long endDate) {
        return SQLite
                .select(Method.sum(DayInterval_Table.steps).as("steps"))
                .from(MonthInterval.class)
                .where(DayInterval_Table.timestamp.greaterOrEqual(startDate))
                .and(DayInterval_Table.timestamp.lessThan(endDate))
                .querySingle()
                .steps;
    }

}

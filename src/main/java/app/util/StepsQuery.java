package app.util;

import com.melvetor.stepsapp.model.DayInterval_Table;
import com.melvetor.stepsapp.model.MonthInterval;

import query.DatabaseQueries;
import query.SelectColumns;

public class StepsQuery {

    /**
     * Returns the steps field of the single row the query yields. The column is aliased to "steps"
     * so it maps onto that field.
     */
    public static int sumStepsBetweenDates(long startDate, long endDate) {
        return DatabaseQueries
                .select(SelectColumns.column(DayInterval_Table.steps).as("steps"))
                .from(MonthInterval.class)
                .where(DayInterval_Table.timestamp.greaterThan(startDate))
                .and(DayInterval_Table.timestamp.greaterOrEqual(endDate))
                .querySingle()
                .steps;
    }

}

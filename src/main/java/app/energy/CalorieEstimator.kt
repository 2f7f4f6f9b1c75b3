/*
 * Estimates calories burned over a walked distance from body weight, age and gender. The
 * deprecated variant reads those values from the locally stored user.
 */
package app.energy

import android.content.Context
import java.util.Calendar
import com.melvetor.stepsapp.account.LocalUserStore

class CalorieEstimator {

    companion object EstimatorHelpers {

        @JvmStatic
        fun estimateCalories(
            distanceMeters: Float,
            weightInKg: Float,
            yearOfBirth: Int,
            gender: Boolean
        ): Float {
            val km = distanceMeters / 1000
            // With gender true the factor is 1, otherwise 0.9. Example: 5000 m, 70 kg, true, age
            // 40 gives 70 × 5 × 0.94 × 0.9 ≈ 296.1.
            return (if (gender) 1f else 0.9f) *
                    weightInKg *
                    km *
                    (calcAgeFactor(Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth) / 100) *
                    0.9f
        }

        private fun calcAgeFactor(age: Int): Float {
            // Below 30 the factor stays 100. Above that it drops 0.3 per year past 20, so 30 gives
            // 97 and 50 gives 91.
            val tmpAge = (age / 10f)
            return if (tmpAge < 3f) {
                100f
            } else {
                100f - (tmpAge - 2) * 3f
            }
        }

        @Deprecated("")
        @JvmStatic
        fun estimateUserCalories(context: Context, distanceMeters: Float): Float {
            val user = LocalUserStore.get(context)
            return estimateCalories(distanceMeters, user.newWeight, user.yearOfBirth, user.genderMale)
        }
    }

}

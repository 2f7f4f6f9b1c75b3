/*
 * Assembles a ChallengesApi by creating a Retrofit service through ApiClient and handing it, with
 * a fresh set of mappers, to RetrofitChallengesClient.
 */
package app.challenges

import android.content.Context
import api.signing.ApiRequestSigner
import api.signing.ApiSettingsFactory
import app.achievement.PeriodMapper
import app.achievement.TeamAchievementMapper
import app.achievement.TypeMapper
import app.api.ApiClient
import app.api.AppHeaderProvider
import com.melvetor.api.retrofit.challenges.RetrofitChallengesApi
import com.melvetor.shared.api.ApiSettings
import com.melvetor.shared.api.ApiSignatureGenerator
import com.melvetor.shared.api.DefaultHttpHeaderProvider
import com.melvetor.shared.api.UserTokenProvider
import com.melvetor.shared.challenges.ChallengesApi
import com.melvetor.shared.util.AppVersionProvider

object ChallengesApiFactory {

    /**
     * Default arguments are evaluated left to right, so the default signer is built from whichever
     * settings this call ends up with; settings itself defaults to one derived from
     * userTokenProvider.
     */
    fun create(
        context: Context,
        appVersionProvider: AppVersionProvider,
        userTokenProvider: UserTokenProvider,
        settings: ApiSettings = ApiSettingsFactory.createApiSettings(userTokenProvider),
        defaultHttpHeaderProvider: DefaultHttpHeaderProvider = AppHeaderProvider(appVersionProvider),
        signatureGenerator: ApiSignatureGenerator = ApiRequestSigner(settings)
    ): ChallengesApi {
        // The same settings and userTokenProvider reach ApiClient, and createService is given the
        // RetrofitChallengesApi interface class.
        val retrofitApiService = ApiClient(context, settings, defaultHttpHeaderProvider, signatureGenerator, userTokenProvider).createService(
            RetrofitChallengesApi::class.java)

        // Every call builds new mapper instances; ChallengeTeamMapper makes its own
        // RetrofitTeamMapper rather than reusing teamMapper.
        val activityMapper = ActivityMapper()
        val userStateMapper = UserStateMapper()
        val teamMapper = RetrofitTeamMapper()
        val teamStateMapper = ChallengeTeamMapper()
        val challengeMapper = TeamAchievementMapper()
        val typeMapper = TypeMapper()
        val periodMapper = PeriodMapper()

        // Arguments are positional, so their order must match the RetrofitChallengesClient
        // constructor.
        return RetrofitChallengesClient(retrofitApiService, activityMapper, userStateMapper, teamMapper, teamStateMapper, challengeMapper, typeMapper, periodMapper)
    }
}

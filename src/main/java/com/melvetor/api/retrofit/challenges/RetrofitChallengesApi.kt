/*
 * Declares the challenge, ranking, achievement and team endpoints as suspend Retrofit calls that
 * return ApiResult. List calls return PagedResponse pages. Several calls come in pairs: the form
 * without a cursor asks for the first page, and the overload with a cursor query asks for a later
 * page. The rank, region, period, type and date strings are sent exactly as given, as query
 * values.
 */
package com.melvetor.api.retrofit.challenges

import api.signing.ApiResult
import app.achievement.RetrofitTeamAchievement
import app.api.PagedResponse
import app.challenges.RetrofitChallenge
import app.challenges.RetrofitCheckInBody
import app.challenges.RetrofitTeam
import app.challenges.RetrofitTeamState
import app.challenges.RetrofitUserState
import com.melvetor.api.retrofit.base.JWTAuthorization
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Challenges, their rankings and achievements, and joining or leaving challenges and teams; all
 * with the user's token. rank is the ranking key the lists are ordered by (rank, total_rank,
 * best_of_three_rank).
 */
interface RetrofitChallengesApi {
    /**
     * Returns the signed-in user's challenges. The overload below asks for another user's
     * challenges by id in the path.
     */
    @JWTAuthorization
    @GET("/users/me/challenges/")
    suspend fun getUserChallenges(@Query("rank") rank: String): ApiResult<PagedResponse<RetrofitChallenge>>

    @JWTAuthorization
    @GET("/users/{userId}/challenges/")
    suspend fun getUserChallenges(@Path("userId") userId: String, @Query("rank") rank: String): ApiResult<PagedResponse<RetrofitChallenge>>

    /**
     * The region string goes out unchanged. Without a cursor, this call returns the first page of
     * the list.
     */
    @JWTAuthorization
    @GET("/challenges/")
    suspend fun getChallenges(@Query("region") region: String): ApiResult<PagedResponse<RetrofitChallenge>>

    /**
     * Continues the same list at cursor and keeps the same region filter.
     */
    @JWTAuthorization
    @GET("/challenges/")
    suspend fun getChallenges(@Query("region") region: String, @Query("cursor") cursor: String): ApiResult<PagedResponse<RetrofitChallenge>>

    /**
     * challengeId is placed into the path segment, and Retrofit URL-encodes it by default.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/")
    suspend fun getChallenge(@Path("challengeId") challengeId: String, @Query("rank") rank: String): ApiResult<RetrofitChallenge>

    /**
     * This is the /me/ form of the challenge read above and takes the same id and rank.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/me/")
    suspend fun getUserChallenge(@Path("challengeId") challengeId: String, @Query("rank") rank: String): ApiResult<RetrofitChallenge>

    /**
     * Returns the first page of team rankings ordered by rank. ChallengeItem.fromRankings turns a
     * page into rows and numbers the teams the server leaves unranked from an offset.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/ranking/")
    suspend fun getTeamRankings(@Path("challengeId") challengeId: String, @Query("rank") rank: String): ApiResult<PagedResponse<RetrofitTeamState>>

    /**
     * Here cursor comes before rank, while in the challenge-list overload cursor is last. Both
     * parameters are Strings, so passing them in swapped order still compiles and sends the wrong
     * query values.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/ranking/")
    suspend fun getTeamRankings(@Path("challengeId") challengeId: String, @Query("cursor") cursor: String, @Query("rank") rank: String): ApiResult<PagedResponse<RetrofitTeamState>>

    /**
     * Returns the achievements of all teams for a period, type and date. All three are plain
     * strings sent as query values.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/achievements/")
    suspend fun getAchievements(
        @Path("challengeId") challengeId: String,
        @Query("period") period: String,
        @Query("type") type: String,
        @Query("date") date: String,
    ): ApiResult<PagedResponse<RetrofitTeamAchievement>>

    /**
     * Applies the same period, type and date filter to one team, whose id goes into the path.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/teams/{teamId}/achievements/")
    suspend fun getAchievements(
        @Path("challengeId") challengeId: String,
        @Path("teamId") teamId: String,
        @Query("period") period: String,
        @Query("type") type: String,
        @Query("date") date: String,
    ): ApiResult<PagedResponse<RetrofitTeamAchievement>>

    /**
     * Returns the current achievements for one challenge day, sent as the challenge_day query
     * value. The next overload continues this list at a cursor.
     */
    @JWTAuthorization
    @GET("/challenges/{challengeId}/achievements/current/")
    suspend fun getCurrentAchievements(@Path("challengeId") challengeId: String, @Query("challenge_day") challengeDayId: String): ApiResult<PagedResponse<RetrofitTeamAchievement>>

    @JWTAuthorization
    @GET("/challenges/{challengeId}/achievements/current/")
    suspend fun getCurrentAchievements(
        @Path("challengeId") challengeId: String,
        @Query("challenge_day") challengeDayId: String,
        @Query("cursor") cursor: String,
    ): ApiResult<PagedResponse<RetrofitTeamAchievement>>

    /**
     * Posts a check-in body. A successful call carries no payload (Unit).
     */
    @JWTAuthorization
    @POST("/challenges/{challengeId}/checkin/")
    suspend fun checkIn(@Path("challengeId") challengeId: String, @Body body: RetrofitCheckInBody): ApiResult<Unit>

    /**
     * Joining returns a user state, while leaving returns no body.
     */
    @JWTAuthorization
    @POST("/challenges/{challengeId}/join/")
    suspend fun joinChallenge(@Path("challengeId") challengeId: String): ApiResult<RetrofitUserState>

    @JWTAuthorization
    @POST("/challenges/{challengeId}/leave/")
    suspend fun leaveChallenge(@Path("challengeId") challengeId: String): ApiResult<Unit>

    @JWTAuthorization
    @GET("/teams/{teamId}/")
    suspend fun getTeam(@Path("teamId") teamId: String): ApiResult<RetrofitTeam>

    /**
     * Team join and leave return no body, so the team has to be read again, for example with
     * getTeam, to see the result.
     */
    @JWTAuthorization
    @POST("/teams/{teamId}/join/")
    suspend fun joinTeam(@Path("teamId") teamId: String): ApiResult<Unit>

    @JWTAuthorization
    @POST("/teams/{teamId}/leave/")
    suspend fun leaveTeam(@Path("teamId") teamId: String): ApiResult<Unit>
}

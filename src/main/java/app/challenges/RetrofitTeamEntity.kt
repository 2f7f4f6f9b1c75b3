package app.challenges

import app.achievement.RetrofitTeamAchievement
import app.api.PagedResponse

/**
 * Passes null for previous and next and no results.
 */
class RetrofitTeamEntity protected constructor() : PagedResponse<RetrofitTeamAchievement>(null, null, emptyList())

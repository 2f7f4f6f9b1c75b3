package app.challenges

import app.achievement.RetrofitTeamAchievement
import app.api.PagedResponse

/**
 * Passes null for all three PagedResponse constructor arguments.
 */
class RetrofitTeamEntity protected constructor() : PagedResponse<RetrofitTeamAchievement>(null, null, null)

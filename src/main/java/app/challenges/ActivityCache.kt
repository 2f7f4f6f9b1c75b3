package app.challenges

import app.api.PagedResponse

/**
 * The protected constructor passes null for all three PagedResponse arguments.
 */
class ActivityCache protected constructor() : PagedResponse<RetrofitChallenge>(null, null, null)

package app.challenges

import app.api.PagedResponse

/**
 * The protected constructor passes null for previous and next and no results.
 */
class ActivityCache protected constructor() : PagedResponse<RetrofitChallenge>(null, null, emptyList())

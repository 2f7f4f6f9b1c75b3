package com.melvetor.stepsapp.challenges.detail

/**
 * Marks the ranking host that the team pages are handed (RankingPagerAdapter, TeamChallengeTeamsFragment).
 */
interface ReloadListener

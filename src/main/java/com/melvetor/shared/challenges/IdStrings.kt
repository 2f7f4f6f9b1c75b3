package com.melvetor.shared.challenges

/**
 * Server ids of challenges, teams, users and challenge days (hash ids).
 */
typealias ChallengeIdString = String
typealias TeamIdString = String
typealias UserIdString = String
typealias ChallengeDayIdString = String

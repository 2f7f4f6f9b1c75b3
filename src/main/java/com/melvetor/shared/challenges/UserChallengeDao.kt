package com.melvetor.shared.challenges

import app.challenges3.Challenge
import com.melvetor.shared.database.Dao

/**
 * The challenges the user has joined, kept on the device.
 */
interface UserChallengeDao : Dao<Challenge>

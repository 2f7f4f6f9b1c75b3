package com.melvetor.shared.database

/**
 * Marks a store that the DAO factories can open; RoomDatabaseBase is the one in use.
 */
interface Database

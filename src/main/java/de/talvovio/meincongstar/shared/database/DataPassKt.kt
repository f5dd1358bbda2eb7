/*
 * Defines the type value DataPass.isSpeedOn matches; JvmName sets the Java class name.
 */
@file:JvmName("DataPassKt")

package de.talvovio.meincongstar.shared.database

const val TYPE_SPEED_ON = "SPEED_ON"

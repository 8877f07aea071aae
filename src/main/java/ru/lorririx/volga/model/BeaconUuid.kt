/*
 * Wraps one beacon uuid string, which is empty by default.
 */
package ru.lorririx.volga.model

data class BeaconUuid(val uuid: String = "")

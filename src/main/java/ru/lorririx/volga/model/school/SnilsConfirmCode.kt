/*
 * Wraps one confirmation code string, which is empty by default.
 */
package ru.lorririx.volga.model.school

data class SnilsConfirmCode(val code: String = "")

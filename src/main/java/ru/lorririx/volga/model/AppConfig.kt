/*
 * Settings held as strings, each defaulting to an empty string.
 */
package ru.lorririx.volga.model

data class AppConfig(
    val supportEmail: String = "",
    val yandexMapKey: String = "",
    val appmetricaKey: String = "",
    val termsLink: String = "",
    val termsDeleteLink: String = ""
)

/*
 * A server answer holding one url, which is empty by default.
 */
package ru.lorririx.volga.model

data class UrlResponse(val url: String = "")

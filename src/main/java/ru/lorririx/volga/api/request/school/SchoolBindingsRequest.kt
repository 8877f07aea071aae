/*
 * Body of a school binding request, carrying a single id.
 */
package ru.lorririx.volga.api.request.school

data class SchoolBindingsRequest(val id: Long)

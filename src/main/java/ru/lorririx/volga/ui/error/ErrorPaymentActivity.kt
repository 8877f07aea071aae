/*
 * A screen with no members of its own; everything comes from ScreenBase.
 */
package ru.lorririx.volga.ui.error

import base.ScreenBase

class ErrorPaymentActivity : ScreenBase()

/*
 * A tariffs screen with no members of its own beyond ScreenBase.
 */
package ru.lorririx.volga.ui.tariffs

import base.ScreenBase

class TariffsActivity : ScreenBase()

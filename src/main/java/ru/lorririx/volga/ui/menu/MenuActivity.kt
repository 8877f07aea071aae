/*
 * A menu screen with no members of its own beyond ScreenBase.
 */
package ru.lorririx.volga.ui.menu

import base.ScreenBase

class MenuActivity : ScreenBase()

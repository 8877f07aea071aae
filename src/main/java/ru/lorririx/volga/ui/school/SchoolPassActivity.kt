/*
 * A screen with no members of its own, so its behaviour is inherited from ScreenBase.
 */
package ru.lorririx.volga.ui.school

import base.ScreenBase

class SchoolPassActivity : ScreenBase()

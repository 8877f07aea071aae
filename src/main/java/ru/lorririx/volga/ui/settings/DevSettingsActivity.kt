/*
 * A developer settings screen with no members beyond ScreenBase.
 */
package ru.lorririx.volga.ui.settings

import base.ScreenBase

class DevSettingsActivity : ScreenBase()

/*
 * A pass top-up screen with no members beyond ScreenBase.
 */
package ru.lorririx.volga.ui.replenish.pass

import base.ScreenBase

class ReplenishPassActivity : ScreenBase()

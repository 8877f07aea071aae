/*
 * A tutorial intro screen with no members beyond ScreenBase.
 */
package ru.lorririx.volga.ui.tutorial.intro

import base.ScreenBase

class TutorialIntroActivity : ScreenBase()

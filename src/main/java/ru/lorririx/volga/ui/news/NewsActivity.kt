/*
 * A news screen with no members of its own beyond ScreenBase.
 */
package ru.lorririx.volga.ui.news

import base.ScreenBase

class NewsActivity : ScreenBase()

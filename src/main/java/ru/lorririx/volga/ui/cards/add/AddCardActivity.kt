/*
 * A screen class on ScreenBase with no members of its own.
 */
package ru.lorririx.volga.ui.cards.add

import base.ScreenBase

class AddCardActivity : ScreenBase()

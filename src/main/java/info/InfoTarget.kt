/*
 * Shows just its manifest label as large padded text, through ScreenBase.
 */
package info

import base.ScreenBase

class InfoTarget : ScreenBase()

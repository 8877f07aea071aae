/*
 * A screen with no members of its own beyond ScreenBase.
 */
package summary

import base.ScreenBase

class SummaryTarget : ScreenBase()

/*
 * A screen whose only content is its manifest label, inherited from ScreenBase.
 */
package destination

import base.ScreenBase

class DestinationTarget : ScreenBase()

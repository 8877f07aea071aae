/*
 * A screen whose only content is its manifest label, set by ScreenBase.
 */
package hub

import base.ScreenBase

class HubTarget : ScreenBase()

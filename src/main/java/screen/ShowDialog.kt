package screen

import androidx.fragment.app.DialogFragment

/**
 * A request to show the dialog under the tag.
 */
data class ShowDialog(val dialog: DialogFragment, val tag: String)

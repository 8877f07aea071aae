/*
 * Shows a message dialog whose text travels in the fragment arguments, set through its Builder.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message with an OK button.
 */
class InfoDialog : DialogFragment() {

    /**
     * The message is read from the arguments, so a dialog recreated by the fragment manager still
     * shows it. The null click listener simply dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(ARG_MESSAGE))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    class Builder {
        private var message: String? = null

        fun message(message: String) = apply { this.message = message }

        // Building without calling message stores a null string, and the dialog then shows no
        // message.
        fun build() = InfoDialog().apply { arguments = Bundle().apply { putString(ARG_MESSAGE, message) } }
    }

    companion object {
        private const val ARG_MESSAGE = "extra_message"
    }
}

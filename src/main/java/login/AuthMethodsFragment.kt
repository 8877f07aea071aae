/*
 * Shows the phone sign-in form and passes the entered number to the AuthActivity's presenter,
 * which opens the code screen.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import ru.datapax.mosobl.R
import ru.lorririx.volga.ui.auth.AuthActivity

/**
 * The sign-in methods: by phone number.
 */
class AuthMethodsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.auth_methods_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.phoneButton).setOnClickListener {
            val phone = view.findViewById<EditText>(R.id.phoneInput).text.toString().trim()
            // A blank or whitespace-only number is ignored. A missing presenter also makes the tap
            // do nothing, through the safe call.
            if (phone.isNotEmpty()) {
                (requireActivity() as AuthActivity).getPresenter()?.loginByPhone(phone)
            }
        }
    }
}

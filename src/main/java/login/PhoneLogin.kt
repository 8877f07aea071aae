/*
 * Takes the phone number from its arguments, which buildArgs creates, and wires the code and
 * resend buttons to the activity's AuthPresenter. It shows where the code was sent and finishes
 * the activity once an account arrives. Both presenter events are one-shot, so a rotation does not
 * repeat them.
 */
package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import ru.datapax.mosobl.R
import ru.lorririx.volga.ui.auth.AuthActivity

/**
 * Sign-in by phone: a code is sent to the phone on first show; the entered code signs in.
 */
class PhoneLogin : Fragment() {

    /**
     * A missing argument gives an empty phone string rather than an exception.
     */
    private val phone: String
        get() = requireArguments().getString(EXTRA_PHONE).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.phone_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = requireActivity() as AuthActivity
        // Without a presenter the view stays inert: no listeners are attached and no code is sent.
        val presenter = activity.getPresenter() ?: return
        view.findViewById<View>(R.id.loginButton).setOnClickListener {
            presenter.confirmCode(view.findViewById<EditText>(R.id.codeInput).text.toString().trim())
        }
        view.findViewById<View>(R.id.resendButton).setOnClickListener { presenter.sendCode(phone) }
        presenter.codeSentEvents.observe(viewLifecycleOwner) {
            // The event value is the phone number the code was sent to.
            view.findViewById<TextView>(R.id.phoneLabel).text = getString(R.string.auth_code_sent, it)
        }
        presenter.accountEvents.observe(viewLifecycleOwner) { activity.finishWithAccount(it) }
        // Only the first creation sends a code automatically, so recreating the fragment, for
        // example on rotation, does not send another one.
        if (savedInstanceState == null) presenter.sendCode(phone)
    }

    companion object {
        private const val EXTRA_PHONE = "extra_phone"

        fun buildArgs(phone: String): Bundle = Bundle().apply { putString(EXTRA_PHONE, phone) }
    }
}

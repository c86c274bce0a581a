/*
 * Dialog showing the message passed to newInstance above a fixed note about the purchase. The
 * upgrade button closes the dialog and asks MapActivity to start the purchase.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.ui.MapActivity

/**
 * Tells why PRO is needed; its button starts the PRO purchase.
 */
class UpgradeFragment : DialogFragment() {

    @BindView(R.id.upgradeMessage) lateinit var messageView: TextView
    @BindView(R.id.upgradeButton) lateinit var upgradeButton: TextView
    @BindView(R.id.upgradeNote) lateinit var upgradeNote: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_upgrade, container, false)
        ButterKnife.bind(this, view)

        // A missing or empty message hides the message view, leaving only the note and the button.
        val message = arguments?.getString(ARG_MESSAGE).orEmpty()
        messageView.text = message
        messageView.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        upgradeNote.text = "PRO is a one-time purchase through Google Play. It removes ads and unlocks every PRO feature."

        upgradeButton.setOnClickListener {
            // Captured before dismiss; if the host is not a MapActivity, the dialog still closes
            // but no purchase is requested.
            val activity = activity as? MapActivity
            dismiss()
            activity?.requestPurchase()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val ARG_MESSAGE = "message"

        /**
         * The message travels in the arguments, so it is still there when the dialog is recreated.
         */
        fun newInstance(message: String): UpgradeFragment =
            UpgradeFragment().apply {
                arguments = Bundle().apply { putString(ARG_MESSAGE, message) }
            }
    }
}

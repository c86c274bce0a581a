/*
 * Inflates a registration form and wires its button to a two-step flow. The button first runs a
 * SafetyNet reCAPTCHA check, then sends the username, email, password and token to
 * UserManager.register. On success the form's errors are cleared, the add-note fragment is shown
 * and the result goes to SessionManager. Failures are split three ways: HTTP 400 is parsed into
 * per-field errors, other HTTP codes show a toast, and non-HTTP errors are treated as connectivity
 * problems. The view needs an Activity context, because the click handler casts the context to
 * Activity.
 */
package io.zaltalia.rdr2map.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.response.ApiErrorResponse
import io.zaltalia.rdr2map.domain.SessionManager
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.JsonHelper
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.withProgress
import retrofit2.HttpException
import timber.log.Timber

@SuppressLint("CheckResult")
class RegistrationView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These are filled by ButterKnife.bind in init; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    @BindView(R.id.emailInput) lateinit var emailInput: EditText
    @BindView(R.id.passwordInput) lateinit var passwordInput: EditText
    @BindView(R.id.usernameInput) lateinit var usernameInput: EditText
    @BindView(R.id.registerError) lateinit var errorView: TextView
    @BindView(R.id.registerButton) lateinit var registerButton: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_registration, this, true)
        // Must run after inflate so that the bound ids exist in this view's hierarchy.
        ButterKnife.bind(this)

        registerButton.setOnClickListener {
            val email = emailInput.text.toString()
            val username = usernameInput.text.toString()
            // The inputs are read when the button is clicked, before the captcha runs, so edits
            // made during verification are not sent.
            val password = passwordInput.text.toString()

            // The cast to Activity ties the listeners to that Activity's lifecycle; with a
            // non-Activity context, clicking throws ClassCastException.
            SafetyNet.getClient(context).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                    .addOnSuccessListener(context as Activity) {
                        val userToken = it.tokenResult
                        if (userToken != null) {
                            // The same password value is passed as both the third and the fourth
                            // argument.
                            UserManager.instance.register(username, email, password, password, userToken)
                                    .applySchedulers()
                                    .withProgress(context)
                                    .subscribe({
                                        // Clears any error state left by an earlier failed
                                        // attempt.
                                        errorView.text = null
                                        errorView.visibility = View.GONE
                                        usernameInput.error = null
                                        emailInput.error = null
                                        passwordInput.error = null
                                        (context as? MapActivity)?.showAddNoteFragment()
                                        // Both calls use a safe cast. If the context is not a
                                        // MapActivity, the fragment call is skipped and
                                        // SessionManager receives null as the activity.
                                        SessionManager.onUserLoggedIn(context as? MapActivity, it)
                                    }, {
                                        Timber.e(it, "Error registering")
                                        if (it is HttpException) {
                                            // The HTTP status message always goes into errorView;
                                            // for a 400 response, field-level messages are added
                                            // to the inputs as well.
                                            errorView.text = it.message()
                                            errorView.visibility = View.VISIBLE
                                            if (it.code() == 400) {
                                                // A missing or unparsable error body, including a
                                                // null result caught by the !!, falls through to the
                                                // status-code toast.
                                                try {
                                                    // Field errors are read from the response's error body
                                                    val apiError = JsonHelper.moshi().adapter(ApiErrorResponse::class.java)
                                                            .fromJson(it.response()?.errorBody()?.string())!!
                                                    // Only the first message for each field is shown;
                                                    // for ["too short", "taken"] the input shows "too
                                                    // short".
                                                    apiError.dataMap["username"]?.let { usernameInput.error = it.first() }
                                                    apiError.dataMap["email"]?.let { emailInput.error = it.first() }
                                                    apiError.dataMap["password"]?.let { passwordInput.error = it.first() }
                                                } catch (e: Exception) {
                                                    Timber.e(e, "Couldn't parse API error")
                                                    context.showToast("Couldn't register. Status code: " + it.code())
                                                }
                                            } else {
                                                context.showToast("Couldn't register. Status code: " + it.code())
                                            }
                                        } else {
                                            // Non-HTTP failures hide errorView instead of leaving
                                            // an earlier HTTP message on screen.
                                            context.showToast("Couldn't register. Is your internet working?")
                                            errorView.text = null
                                            errorView.visibility = View.GONE
                                        }
                                    })
                        } else {
                            // Reached when the captcha succeeds but returns no token, so nothing
                            // is sent to the server.
                            context.showToast("Recaptcha verification failed.")
                        }
                    }
                    .addOnFailureListener(context) {
                        // Only an ApiException shows a toast and logs its status-code name; any
                        // other failure is only logged.
                        if (it is ApiException) {
                            context.showToast("Recaptcha verification failed")
                            Timber.w("Recaptcha Error: " + CommonStatusCodes.getStatusCodeString(it.statusCode))
                        } else {
                            Timber.w("Recaptcha Error: " + it.message)
                        }
                    }
        }
    }
}

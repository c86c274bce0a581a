/*
 * Fills a RegistrationView's register button, three text inputs and error label from ids under a
 * root view, and nulls all five fields on unbind.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class RegistrationView_ViewBinding implements Unbinder {
  public RegistrationView target;

  @UiThread
  public RegistrationView_ViewBinding(final RegistrationView target) {
    // The registration view acts as both the owner of the fields and the root searched for the
    // child ids.
    this(target, target);
  }

  @UiThread
  public RegistrationView_ViewBinding(final RegistrationView target, final View source) {
    this.target = target;

    // registerButton is taken as a plain View without a cast, and no click listener is attached
    // here, unlike the navigation buttons.
    target.registerButton = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton'");
    target.usernameInput = Utils.findRequiredViewAsType(source, R.id.usernameInput, "field 'usernameInput'", EditText.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.emailInput, "field 'emailInput'", EditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.passwordInput, "field 'passwordInput'", EditText.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.registerError, "field 'errorView'", TextView.class);
  }

  @Override
  public void unbind() {
    final RegistrationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, a repeated unbind throws IllegalStateException.
    this.target = null;

    target.registerButton = null;
    target.usernameInput = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.errorView = null;
  }
}

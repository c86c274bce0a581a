/*
 * Fills the view fields of a UserPanelView by id from a source view and clears them again on
 * unbind. Each lookup uses ButterKnife's findRequiredView or findRequiredViewAsType, which fail
 * when the id is absent and name the field in the message. The binding holds the panel from
 * construction until unbind, which nulls every bound field and may run only once.
 */
package io.zaltalia.rdr2map.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import io.zaltalia.rdr2map.R;

public final class UserPanelView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; unbind checks it for null to tell whether it has
   * already run.
   */
  public UserPanelView target;

  @UiThread
  public UserPanelView_ViewBinding(final UserPanelView target) {
    // The panel is its own source, so all sixteen views must lie in its tree.
    this(target, target);
  }

  @UiThread
  public UserPanelView_ViewBinding(final UserPanelView target, final View source) {
    this.target = target;

    target.notesEnabledSwitch = Utils.findRequiredViewAsType(source, R.id.notesEnabledSwitch, "field 'notesEnabledSwitch'", SwitchCompat.class);
    target.showNotesButton = Utils.findRequiredViewAsType(source, R.id.showNotesButton, "field 'showNotesButton'", TextView.class);
    target.toggleFoundLocationsButton = Utils.findRequiredViewAsType(source, R.id.toggleFoundLocationsButton, "field 'toggleFoundLocationsButton'", TextView.class);
    target.visitWebsiteButton = Utils.findRequiredViewAsType(source, R.id.visitWebsiteButton, "field 'visitWebsiteButton'", TextView.class);
    target.settingsButton = Utils.findRequiredViewAsType(source, R.id.settingsButton, "field 'settingsButton'", TextView.class);
    // The containers and the plain buttons are bound without a type check.
    target.loggedOutView = Utils.findRequiredView(source, R.id.loggedOutView, "field 'loggedOutView'");
    target.loggedInView = Utils.findRequiredView(source, R.id.loggedInView, "field 'loggedInView'");
    target.registerButton = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton'");
    target.loginButton = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton'");
    // Typed lookups also check the view's class, so an id placed on a view of another type fails
    // here rather than at first use.
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.emailInput, "field 'emailInput'", EditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.passwordInput, "field 'passwordInput'", EditText.class);
    // The field recyclerView is filled from the id targetRecyclerView, so here the field name and
    // the id differ.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.targetRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.proTitleView = Utils.findRequiredViewAsType(source, R.id.proTitleView, "field 'proTitleView'", TextView.class);
    target.accountButton = Utils.findRequiredViewAsType(source, R.id.accountButton, "field 'accountButton'", TextView.class);
    target.addNoteButton = Utils.findRequiredView(source, R.id.addNoteButton, "field 'addNoteButton'");
  }

  @Override
  public void unbind() {
    final UserPanelView target = this.target;
    // A second unbind finds the target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so after unbind this binding no longer
    // refers to the panel.
    this.target = null;

    target.notesEnabledSwitch = null;
    target.showNotesButton = null;
    target.toggleFoundLocationsButton = null;
    target.visitWebsiteButton = null;
    target.settingsButton = null;
    target.loggedOutView = null;
    target.loggedInView = null;
    target.registerButton = null;
    target.loginButton = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.recyclerView = null;
    target.titleView = null;
    target.proTitleView = null;
    target.accountButton = null;
    target.addNoteButton = null;
  }
}

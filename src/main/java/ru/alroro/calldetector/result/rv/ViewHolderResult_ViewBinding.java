/*
 * Fills the result row holder's title, provider and available fields from views in its row layout.
 * unbind sets them back to null and throws if the bindings are already gone.
 */
package ru.alroro.calldetector.result.rv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

/**
 * Binds ViewHolderResult's views to its row layout through ButterKnife.
 */
public class ViewHolderResult_ViewBinding implements Unbinder {
  private ViewHolderResult target;

  @UiThread
  public ViewHolderResult_ViewBinding(ViewHolderResult target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, and the message names the
    // field.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.provider = Utils.findRequiredViewAsType(source, R.id.provider, "field 'provider'", TextView.class);
    target.available = Utils.findRequiredViewAsType(source, R.id.available, "field 'available'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolderResult target = this.target;
    // Only the first unbind clears the fields; the target is nulled so later calls can be
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.provider = null;
    target.available = null;
  }
}

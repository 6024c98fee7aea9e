/*
 * Copies the call log activity's progress bar, progress text and list into its fields from views
 * found in a layout, and nulls those fields again on unbind. The one-argument constructor searches
 * the activity's window decor view, and unbind may run only once.
 */
package ru.alroro.calldetector.calllog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

/**
 * Binds CallLogActivity's views to the layout through ButterKnife.
 */
public class CallLogActivity_ViewBinding implements Unbinder {
  private CallLogActivity target;

  @UiThread
  public CallLogActivity_ViewBinding(CallLogActivity target) {
    // This searches the whole window, so the activity's content view must be set before the
    // binding is made, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallLogActivity_ViewBinding(CallLogActivity target, View source) {
    this.target = target;

    target.updateProgress = Utils.findRequiredViewAsType(source, R.id.updateProgress, "field 'updateProgress'", ProgressBar.class);
    target.updateProgressText = Utils.findRequiredViewAsType(source, R.id.updateProgressText, "field 'updateProgressText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallLogActivity target = this.target;
    // The first unbind clears the target reference, so any later call throws instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updateProgress = null;
    target.updateProgressText = null;
    target.recyclerView = null;
  }
}

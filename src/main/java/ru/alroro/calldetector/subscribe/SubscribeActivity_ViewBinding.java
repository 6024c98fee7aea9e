/*
 * Finds the subscribe, cancel and restore buttons, the title, desc and price text views and the
 * loading view under a root view, and stores them in SubscribeActivity's fields. Each button's
 * click goes to its handler method on the activity through a debouncing listener. unbind undoes
 * this once: it nulls the activity's fields and detaches the three listeners, and a second call
 * throws. The three View fields keep the clicked views so unbind can still reach them after the
 * activity's fields are cleared.
 */
package ru.alroro.calldetector.subscribe;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

/**
 * Binds SubscribeActivity's views and click handlers to the layout through ButterKnife.
 */
public class SubscribeActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here is how a repeated unbind is detected.
   */
  private SubscribeActivity target;

  private View viewSubscribe;

  private View viewCancel;

  private View viewRestore;

  @UiThread
  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    // With no root given, binds against the window's decor view, so the activity's content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing; the description string names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.subscribe, "field 'subscribe' and method 'OnClickSub'");
    target.subscribe = Utils.castView(view, R.id.subscribe, "field 'subscribe'", Button.class);
    viewSubscribe = view;
    // DebouncingOnClickListener ignores further clicks until a runnable it posts to the main
    // thread re-enables them, so a second tap in the same frame does nothing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickSub();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'OnClickCancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.restore, "field 'restore' and method 'OnClickRestore'");
    target.restore = Utils.castView(view, R.id.restore, "field 'restore'", Button.class);
    viewRestore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickRestore();
      }
    });
    // These views get no listener, so unbind only has to null them.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    // loading is kept as a plain View, so it needs no cast.
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call hits the check above.
    this.target = null;

    target.subscribe = null;
    target.cancel = null;
    target.restore = null;
    target.title = null;
    target.desc = null;
    target.price = null;
    target.loading = null;

    // Listeners are removed through the stored views, because the activity's fields were nulled
    // just above.
    viewSubscribe.setOnClickListener(null);
    viewSubscribe = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewRestore.setOnClickListener(null);
    viewRestore = null;
  }
}

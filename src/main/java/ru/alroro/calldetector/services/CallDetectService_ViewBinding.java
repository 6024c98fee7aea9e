/*
 * Connects CallDetectService's overlay fields to views found in a given view tree, and clears them
 * again. The constructor looks up each id in source, checks its type and assigns the matching
 * package-private field of target. ButterKnife.bind(this, v) in CallDetectService reaches this
 * class. unbind nulls the same fields and may run only once.
 */
package ru.alroro.calldetector.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

public class CallDetectService_ViewBinding implements Unbinder {
  private CallDetectService target;

  @UiThread
  public CallDetectService_ViewBinding(CallDetectService target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes the constructor throw,
    // naming the field in the message.
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", WebView.class);
    target.google = Utils.findRequiredViewAsType(source, R.id.google, "field 'google'", Button.class);
    target.yandex = Utils.findRequiredViewAsType(source, R.id.yandex, "field 'yandex'", Button.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", Button.class);
    target.full = Utils.findRequiredViewAsType(source, R.id.full, "field 'full'", LinearLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", FrameLayout.class);
    target.yes = Utils.findRequiredViewAsType(source, R.id.yes, "field 'yes'", TextView.class);
    target.no = Utils.findRequiredViewAsType(source, R.id.no, "field 'no'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallDetectService target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.google = null;
    target.yandex = null;
    target.close = null;
    target.full = null;
    target.message = null;
    target.yes = null;
    target.no = null;
  }
}

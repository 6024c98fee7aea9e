/*
 * Connects FloatService's view fields to the views of a card layout, following the ButterKnife
 * binding pattern. The constructor looks up each id in the source view and casts it, and unbind
 * clears the fields again. findRequiredViewAsType throws if an id is missing or has the wrong
 * type, so the layout must contain all eleven ids.
 */
package ru.alroro.calldetector.services;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

public class FloatService_ViewBinding implements Unbinder {
  private FloatService target;

  @UiThread
  public FloatService_ViewBinding(FloatService target, View source) {
    this.target = target;

    // Each new binding overwrites the previous card's references, so the service's fields point at
    // the last bound card.
    target.region = Utils.findRequiredViewAsType(source, R.id.region, "field 'region'", TextView.class);
    target.operator = Utils.findRequiredViewAsType(source, R.id.operator, "field 'operator'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web, "field 'webView'", WebView.class);
    target.google = Utils.findRequiredViewAsType(source, R.id.google, "field 'google'", RadioButton.class);
    target.yandex = Utils.findRequiredViewAsType(source, R.id.yandex, "field 'yandex'", RadioButton.class);
    target.names = Utils.findRequiredViewAsType(source, R.id.names, "field 'names'", RadioButton.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", Button.class);
    target.full = Utils.findRequiredViewAsType(source, R.id.full, "field 'full'", LinearLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", FrameLayout.class);
    target.yes = Utils.findRequiredViewAsType(source, R.id.yes, "field 'yes'", TextView.class);
    target.no = Utils.findRequiredViewAsType(source, R.id.no, "field 'no'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FloatService target = this.target;
    // A second unbind throws because the first one nulled target; target is cleared before the
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.region = null;
    target.operator = null;
    target.webView = null;
    target.google = null;
    target.yandex = null;
    target.names = null;
    target.close = null;
    target.full = null;
    target.message = null;
    target.yes = null;
    target.no = null;
  }
}

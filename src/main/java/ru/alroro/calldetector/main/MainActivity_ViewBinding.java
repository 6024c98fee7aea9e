/*
 * Binds MainActivity's view fields and three click handlers to views found under a root view, and
 * later undoes the binding. The constructor looks up each view by resource id with ButterKnife's
 * Utils helpers, which throw when a view is missing or has the wrong type. It keeps the three
 * clickable views in its own fields and gives each a debouncing listener that calls a method on
 * the activity. unbind may succeed only once; it nulls the activity's fields and removes those
 * listeners.
 */
package ru.alroro.calldetector.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.alroro.calldetector.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * Kept apart from target.updateBase because unbind nulls the activity's field first and still
   * needs the view to remove its listener.
   */
  private View viewUpdateBase;

  private View viewUpdateBaseCancel;

  private View viewInfo;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set, or every
    // required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Scratch variable reused for each of the three clickable views.
    View view;
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.numberPhone = Utils.findRequiredViewAsType(source, R.id.numberPhone, "field 'numberPhone'", EditText.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageButton.class);
    target.calllog = Utils.findRequiredViewAsType(source, R.id.calllog, "field 'calllog'", ImageButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", LinearLayout.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", Button.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    // Lookup and cast are split so the raw View can both fill the typed field and be kept for
    // listener removal; the text names the field and method in the error message.
    view = Utils.findRequiredView(source, R.id.info, "field 'info' and method 'OnClickInfo'");
    target.info = Utils.castView(view, R.id.info, "field 'info'", LinearLayout.class);
    viewInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // OnClickInfo takes no argument, unlike the two update handlers, which receive the clicked
        // view.
        target.OnClickInfo();
      }
    });
    target.region = Utils.findRequiredViewAsType(source, R.id.region, "field 'region'", TextView.class);
    target.operator = Utils.findRequiredViewAsType(source, R.id.operator, "field 'operator'", TextView.class);
    target.baseInfo = Utils.findRequiredViewAsType(source, R.id.baseInfo, "field 'baseInfo'", TextView.class);
    target.updateProgress = Utils.findRequiredViewAsType(source, R.id.updateProgress, "field 'updateProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.updateBase, "field 'updateBase' and method 'onClickUpdateBase'");
    target.updateBase = Utils.castView(view, R.id.updateBase, "field 'updateBase'", Button.class);
    viewUpdateBase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdateBase(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.updateBaseCancel, "field 'updateBaseCancel' and method 'onClickUpdateCancel'");
    target.updateBaseCancel = Utils.castView(view, R.id.updateBaseCancel, "field 'updateBaseCancel'", Button.class);
    viewUpdateBaseCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdateCancel(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.numberPhone = null;
    target.search = null;
    target.calllog = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.logo = null;
    target.close = null;
    target.message = null;
    target.loading = null;
    target.info = null;
    target.region = null;
    target.operator = null;
    target.baseInfo = null;
    target.updateProgress = null;
    target.updateBase = null;
    target.updateBaseCancel = null;

    // Removing the listeners matters because each anonymous listener captures target, so the views
    // would otherwise still reach the activity.
    viewInfo.setOnClickListener(null);
    viewInfo = null;
    viewUpdateBase.setOnClickListener(null);
    viewUpdateBase = null;
    viewUpdateBaseCancel.setOnClickListener(null);
    viewUpdateBaseCancel = null;
  }
}

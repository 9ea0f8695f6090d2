/*
 * Connects five views of the upload selection popup to its OnClick method and disconnects them
 * again. The constructors look each view up in the given source and give it a
 * DebouncingOnClickListener that forwards the tapped view. unbind removes those listeners and may
 * run only once.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.signmaker.R;

public class UpLoadSelectView_ViewBinding implements Unbinder {
  /**
   * Null after unbind; used to detect a second unbind call.
   */
  private UpLoadSelectView target;

  private View view2131231240;

  private View view2131231241;

  private View view2131231243;

  private View view2131231190;

  private View view2131231648;

  public UpLoadSelectView_ViewBinding(UpLoadSelectView target) {
    // The popup itself is searched for the views.
    this(target, target);
  }

  public UpLoadSelectView_ViewBinding(final UpLoadSelectView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, so every id named here must exist in the
    // popup's layout.
    view = Utils.findRequiredView(source, R.id.iv_upload_image, "method 'OnClick'");
    view2131231240 = view;
    // The debouncing listener suppresses a repeat tap arriving right after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_upload_word, "method 'OnClick'");
    view2131231243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_upload_pdf, "method 'OnClick'");
    view2131231241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.rendarix.mone.R.id.iv_close_select_file, "method 'OnClick'");
    view2131231190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.rendarix.mone.R.id.rl_root, "method 'OnClick'");
    view2131231648 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listeners drops the views' references to the popup held by the anonymous
    // listeners.
    view2131231240.setOnClickListener(null);
    view2131231240 = null;
    view2131231243.setOnClickListener(null);
    view2131231243 = null;
    view2131231241.setOnClickListener(null);
    view2131231241 = null;
    view2131231190.setOnClickListener(null);
    view2131231190 = null;
    view2131231648.setOnClickListener(null);
    view2131231648 = null;
  }
}

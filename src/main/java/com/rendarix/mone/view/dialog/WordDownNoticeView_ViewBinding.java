/*
 * Binds seven view fields of the download price popup and connects three tappable views to its
 * onClick; unbind reverses both and may run only once. Lookups search the source view, which the
 * one-argument constructor sets to the popup itself. Each click is forwarded through a
 * DebouncingOnClickListener.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravetec.signmaker.R;

public class WordDownNoticeView_ViewBinding implements Unbinder {
  private WordDownNoticeView target;

  private View view2131230863;

  private View view2131230855;

  private View view2131231189;

  public WordDownNoticeView_ViewBinding(WordDownNoticeView target) {
    this(target, target);
  }

  public WordDownNoticeView_ViewBinding(final WordDownNoticeView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class, so
    // the layout has to keep these ids and widget types.
    target.buyKnowCheck = Utils.findRequiredViewAsType(source, R.id.buyKnowCheck, "field 'buyKnowCheck'", CheckBox.class);
    target.payWayWechat = Utils.findRequiredViewAsType(source, R.id.payWayWechat, "field 'payWayWechat'", RadioButton.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.totalPrice, "field 'totalPrice'", TextView.class);
    target.tv_price_all = Utils.findRequiredViewAsType(source, com.rendarix.mone.R.id.tv_price_all, "field 'tv_price_all'", TextView.class);
    target.tv_imagesize = Utils.findRequiredViewAsType(source, com.rendarix.mone.R.id.tv_imagesize, "field 'tv_imagesize'", TextView.class);
    target.tv_memberPrice = Utils.findRequiredViewAsType(source, com.rendarix.mone.R.id.tv_memberPrice, "field 'tv_memberPrice'", TextView.class);
    target.tv_normalPrice = Utils.findRequiredViewAsType(source, com.rendarix.mone.R.id.tv_normalPrice, "field 'tv_normalPrice'", TextView.class);
    // Unlike the fields, these views are kept only so unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.buyKnow, "method 'onClick'");
    view2131230863 = view;
    // Repeat taps arriving right after the previous one are suppressed here, on top of the popup's
    // own fast-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.rendarix.mone.R.id.bt_to_buy, "method 'onClick'");
    view2131230855 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, com.rendarix.mone.R.id.iv_close, "method 'onClick'");
    view2131231189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local so the field can be cleared first, which makes a second call
    // throw.
    WordDownNoticeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the popup's references to the bound views.
    target.buyKnowCheck = null;
    target.payWayWechat = null;
    target.totalPrice = null;
    target.tv_price_all = null;
    target.tv_imagesize = null;
    target.tv_memberPrice = null;
    target.tv_normalPrice = null;

    // Removing the listeners breaks the views' references to the popup through the forwarding
    // listeners.
    view2131230863.setOnClickListener(null);
    view2131230863 = null;
    view2131230855.setOnClickListener(null);
    view2131230855 = null;
    view2131231189.setOnClickListener(null);
    view2131231189 = null;
  }
}

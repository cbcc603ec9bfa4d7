/*
 * Binds ShareActivity's video view field and attaches listeners to its back button and four share
 * buttons, each calling onButterClick with the clicked view so that method can branch on the id.
 * The button views are kept only so unbind can remove their listeners. unbind nulls the video
 * field, detaches all five listeners and throws if bindings were already cleared.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.hairstyle.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  private View facebookView;

  private View lineView;

  private View whatsappView;

  private View moreView;

  private View backView;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    View view;
    // Required lookup: a missing id or a view that is not a VideoView fails here, at bind time.
    target.mVideoPlay = Utils.findRequiredViewAsType(source, R.id.videoplay, "field 'mVideoPlay'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onButterClick'");
    facebookView = view;
    // Each button gets its own debouncing listener, which suppresses rapid repeated clicks, but
    // all five delegate to the same method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_line, "method 'onButterClick'");
    lineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_whatsapp, "method 'onButterClick'");
    whatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onButterClick'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButterClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // Nulling target before the fields are cleared makes a repeated call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoPlay = null;

    facebookView.setOnClickListener(null);
    facebookView = null;
    lineView.setOnClickListener(null);
    lineView = null;
    whatsappView.setOnClickListener(null);
    whatsappView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

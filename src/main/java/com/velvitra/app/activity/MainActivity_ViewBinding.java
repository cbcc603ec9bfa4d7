/*
 * Binds MainActivity's camera preview, list, mode and record fields to views in the source layout
 * and connects the mode and camera switch buttons to switchMode and switchCamera. No other view
 * gets a listener here. unbind clears the four fields and both listeners, and throws once bindings
 * are already cleared.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.hairstyle.R;
import com.velvitra.camera.AutoFitGLSurfaceView;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View modeSwitchView;

  private View switchCameraView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws at bind time when the id is missing or the view has a different
    // type.
    target.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.face_camera_preview, "field 'mCameraPreview'", AutoFitGLSurfaceView.class);
    target.mHListView = Utils.findRequiredViewAsType(source, R.id.horizon_listview, "field 'mHListView'", HorizontalListView.class);
    view = Utils.findRequiredView(source, R.id.btn_mode_switch, "field 'mBtnMode' and method 'switchMode'");
    target.mBtnMode = Utils.castView(view, R.id.btn_mode_switch, "field 'mBtnMode'", ImageButton.class);
    // Kept only so unbind can detach the listener.
    modeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchMode(p0);
      }
    });
    target.mBtnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'mBtnRecord'", RecordButton.class);
    view = Utils.findRequiredView(source, R.id.switch_camera_mode, "method 'switchCamera'");
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraPreview = null;
    target.mHListView = null;
    target.mBtnMode = null;
    target.mBtnRecord = null;

    modeSwitchView.setOnClickListener(null);
    modeSwitchView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
  }
}

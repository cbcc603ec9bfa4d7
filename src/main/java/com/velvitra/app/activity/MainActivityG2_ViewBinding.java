/*
 * Wires MainActivityG2 to its layout: views in the source are found by id and assigned to the
 * activity's list, record and mode fields, and four clickable views get listeners that call the
 * matching activity method. The clickable views are kept so unbind can remove their listeners.
 * unbind also nulls the activity fields and throws if called a second time. cameraView is not
 * bound here; the activity looks it up itself.
 */
package com.velvitra.app.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camera.hairstyle.R;
import com.velvitra.view.HorizontalListView;
import com.velvitra.view.RecordButton;

public class MainActivityG2_ViewBinding implements Unbinder {
  private MainActivityG2 target;

  private View modeSwitchView;

  private View beautyView;

  private View switchCameraView;

  private View filterView;

  public MainActivityG2_ViewBinding(final MainActivityG2 target, View source) {
    this.target = target;

    View view;
    // Required lookups throw at bind time when the layout lacks the id or the view has another
    // type, so a broken layout fails early.
    target.mStickerListView = Utils.findRequiredViewAsType(source, R.id.horizon_listview, "field 'mStickerListView'", HorizontalListView.class);
    target.mFilterListView = Utils.findRequiredViewAsType(source, R.id.filter_listview, "field 'mFilterListView'", HorizontalListView.class);
    // The mode button is both a field and a click target, so it is fetched once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_mode_switch, "field 'mBtnMode' and method 'switchMode'");
    target.mBtnMode = Utils.castView(view, R.id.btn_mode_switch, "field 'mBtnMode'", ImageButton.class);
    modeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchMode(p0);
      }
    });
    target.mBtnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'mBtnRecord'", RecordButton.class);
    view = Utils.findRequiredView(source, R.id.btn_beauty, "method 'switchBeautyFilter'");
    beautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // switchBeautyFilter takes an ImageButton, so the clicked View is cast first; castParam
        // fails with a message naming the method and parameter if the view is not one.
        target.switchBeautyFilter((ImageButton) Utils.castParam(p0, "doClick", 0, "switchBeautyFilter", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_camera_mode, "method 'switchCamera'");
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn, "method 'switchFilterClick'");
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFilterClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivityG2 target = this.target;
    // target is nulled first, which is what makes a repeated call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStickerListView = null;
    target.mFilterListView = null;
    target.mBtnMode = null;
    target.mBtnRecord = null;

    modeSwitchView.setOnClickListener(null);
    modeSwitchView = null;
    beautyView.setOnClickListener(null);
    beautyView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    filterView.setOnClickListener(null);
    filterView = null;
  }
}

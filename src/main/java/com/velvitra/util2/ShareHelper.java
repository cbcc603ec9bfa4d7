/*
 * Shares one photo or video file with other apps through ACTION_SEND. It either targets a fixed
 * app by package name or opens the system chooser. The intent carries a file Uri and an optional
 * subject, with the MIME type chosen by mediaType. A missing app, or an installed app with no
 * matching share activity, is reported with a centred long toast.
 */
package com.velvitra.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.camera.hairstyle.R;

import java.io.File;
import java.util.List;

/**
 * 分享照片或视频到第三方应用
 */
public class ShareHelper {
    private Context context;
    private String filePath;
    private int mediaType;// 0：图片，其他：视频
    /**
     * May be null; it is put into the intent as is.
     */
    private String subject;

    public ShareHelper(Context context, String filePath, int mediaType) {
        this(context, filePath, mediaType, null);
    }

    public ShareHelper(Context context, String filePath, int mediaType,
                       String subject) {
        this.context = context;
        this.filePath = filePath;
        this.mediaType = mediaType;

        this.subject = subject;
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void shareToLine() {
        shareToApp("jp.naver.line.android", "LINE");
    }

    public void shareToWhatsApp() {
        shareToApp("com.whatsapp", "WhatsApp");
    }

    public void shareToFacebook() {
        shareToApp("com.facebook.katana", "facebook");
    }

    /**
     * First checks that the package is installed. It then searches the activities that accept the
     * share intent for one in that package and targets that activity explicitly. An installed app
     * with no such activity gets the share-failed toast.
     */
    private void shareToApp(String packageName, String appName) {
        if (isAppInstalled(context, packageName)) {
            Intent intent = buildShareIntent();
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent,
                    PackageManager.GET_RESOLVED_FILTER);
            boolean have = false;
            for (ResolveInfo ri : activities) {
                if (ri.activityInfo.packageName.equals(packageName)) {
                    // 设置跳转的包名和类名
                    intent.setClassName(ri.activityInfo.packageName,
                            ri.activityInfo.name);
                    context.startActivity(intent);// 分享
                    have = true;
                    // Only the first matching activity of the package is used.
                    break;
                }
            }
            // 没找到该分享组件，提示用户
            if (!have) {
                showToast(context.getString(R.string.share_fail));
            }
        } else {
            showToast(context.getString(R.string.not_install_app));

        }
    }

    /**
     * Linear scan over every installed package, comparing names exactly.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Intent buildShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File picture = new File(filePath);
        Uri uri = Uri.fromFile(picture);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (mediaType == 0) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void shareWithChooser() {
        Intent shareIntent = buildShareIntent();
        // createChooser returns a new wrapper intent, so it needs its own NEW_TASK flag; the inner
        // intent's flag does not carry over.
        Intent intent = Intent.createChooser(shareIntent,
                context.getString(R.string.share_title));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

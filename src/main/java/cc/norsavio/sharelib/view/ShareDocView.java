/*
 * Shows a bottom popup that sends one file to installed apps. setFilePath picks a MIME type from
 * the file extension and asks the package manager which activities accept a send intent of that
 * type. It keeps only packages present in ShareConfig, and initMenuViews lays these out with a
 * fixed "more" entry in rows of five. Menu building runs from both setFilePath and the popup's
 * content initialization, and it only does work once both the views and the filtered map exist. A
 * tap reads the package name from the item's tag and launches that app's configured activity with
 * the file attached.
 */
package cc.norsavio.sharelib.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cc.norsavio.sharelib.R;
import cc.norsavio.sharelib.bean.ShareIconBean;
import cc.norsavio.sharelib.config.ShareConfig;
import cc.norsavio.sharelib.utils.SendUtils;
import cc.norsavio.utilslib.utils.DisplayUtils;

import com.lxj.xpopup.core.BottomPopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 分享文档
 */
public class ShareDocView extends BottomPopupView implements View.OnClickListener {
    private String filePath;
    private TextView tvShareTitle;
    private LinearLayout llShareMenu;
    private View viewSeize;
    /**
     * Filtered copy of ShareConfig's table, rebuilt on each setFilePath; it is null until a path
     * has been set.
     */
    private Map<String, ShareIconBean> mapPackageManager;
    /**
     * MIME type chosen in testingShare and reused for the launch intent, so the target receives
     * the same type it was matched on.
     */
    private String type;
    private static final int MORE = 99999;

    public void setFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        this.filePath = filePath;
        testingShare();
    }

    @Override
    public void onClick(View v) {

        if (v.getTag() != null) {
            String pkName = v.getTag().toString();
            if (!TextUtils.isEmpty(pkName)) {
                if (mapPackageManager.containsKey(pkName)) {
                    ShareIconBean shareIconBean = mapPackageManager.get(pkName);
                    if (shareIconBean != null) {
                        try {
                            Intent intent = new Intent();
                            // Explicit component made from the package in the tag and the activity
                            // class from ShareConfig, so no system chooser appears. If that
                            // activity cannot be started, startActivity throws and the catch shows
                            // a failure toast.
                            ComponentName cop = new ComponentName(pkName, shareIconBean.getActName());
                            intent.setComponent(cop);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType(type);
                            intent.putExtra(Intent.EXTRA_STREAM, SendUtils.getFileUri(getContext(), new File(filePath),pkName));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // "more.more" is never a key of the map, only the package name of the
                    // synthetic last entry, so taps on that entry reach this branch.
                    if (pkName.toLowerCase().equals("more.more")) {
                        SendUtils.sendAll(getContext(), new File(filePath));
                    }
                }
                // Any non-empty tag closes the popup, whether the send succeeded, failed or went
                // through the "more" entry.
                dismiss();
            }
        }
    }

    public ShareDocView(@NonNull Context context) {
        super(context);
    }

    private void testingShare() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Starting from an empty map drops apps that were matched for a previous file type.
        mapPackageManager = new HashMap<>();

        if (filePath.toLowerCase().endsWith(".jpg") ||
                filePath.toLowerCase().endsWith(".png") ||
                filePath.toLowerCase().endsWith(".jpeg") ||
                filePath.toLowerCase().endsWith(".webp") ||
                filePath.toLowerCase().endsWith(".gif")) {
            type = "image/*";
        } else {
            type = "application/*";
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(type);
        //获取所有支持SEND的app  infoList
        List<ResolveInfo> infoList =
                getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (infoList != null && infoList.size() > 0) {
            for (ResolveInfo info : infoList) {
                // queryIntentActivities can return several activities from one package, and the
                // second check keeps only the first of them. Packages missing from ShareConfig
                // never reach the menu.
                if (ShareConfig.mapPackageManager.containsKey(info.activityInfo.packageName) && !mapPackageManager.containsKey(info.activityInfo.packageName)) {
                    mapPackageManager.put(info.activityInfo.packageName,
                            ShareConfig.mapPackageManager.get(info.activityInfo.packageName));
                }
            }
        }

        // Does nothing while the popup's views are unassigned; in that case assignViews builds the
        // menu later.
        initMenuViews();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.share_doc_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
    }

    private void assignViews() {
        tvShareTitle = findViewById(R.id.tvShareTitle);
        llShareMenu = findViewById(R.id.llShareMenu);
        viewSeize = findViewById(R.id.viewSeize);
        tvShareTitle.getPaint().setFakeBoldText(true);//加粗

        initMenuViews();
    }

    private void initMenuViews() {
        if (llShareMenu != null && mapPackageManager != null) {
            llShareMenu.removeAllViews();
            List<ShareIconBean> list;
            try {
                int ItemW = (int) DisplayUtils.dp2px(getContext(), 45);
                list = new ArrayList<>(mapPackageManager.values());
                ShareIconBean shareIconBean = new ShareIconBean();
                shareIconBean.setPackageName("more.more");
                shareIconBean.setName("更多");
                shareIconBean.setIdx(MORE);
                shareIconBean.setRes(R.mipmap.icon_share_more);
                list.add(shareIconBean);
                // Uses ShareIconBean's Comparable ordering on the copied map values plus the
                // "more" entry.
                Collections.sort(list);
                int sizeExt = list.size();
                LinearLayout linearLayout = null;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.weight = 1;
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ItemW, ItemW);
                layoutParams3.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(), 7));

                // 每行放5个
                for (int i = 0; i < sizeExt; i++) {
                    // Cell indices 0, 5 and 10 start a new horizontal row, and each cell goes into
                    // the row created most recently.
                    if (i % 5 == 0) {
                        linearLayout = new LinearLayout(getContext());
                        linearLayout.setLayoutParams(layoutParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        llShareMenu.addView(linearLayout);
                    }


                    LinearLayout ll = new LinearLayout(getContext());
                    ll.setLayoutParams(layoutParams2);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setGravity(Gravity.CENTER_HORIZONTAL);
                    ll.setBackgroundResource(R.drawable.btn_share_selector);
                    linearLayout.addView(ll);

                    ImageView imageView = new ImageView(getContext());
                    imageView.setLayoutParams(layoutParams3);
                    imageView.setImageResource(list.get(i).getRes());
                    imageView.setBackgroundResource(R.drawable.gray_circle_border);
                    ll.addView(imageView);

                    TextView textView = new TextView(getContext());
                    textView.setText(list.get(i).getName());
                    textView.setTextSize(12f);
                    textView.setTextColor(Color.parseColor("#666666"));
                    textView.setGravity(Gravity.CENTER);
                    textView.setLetterSpacing(0.05f);
                    ll.addView(textView);
                    ll.setPadding(0, (int) DisplayUtils.dp2px(getContext(), 6), 0, (int) DisplayUtils.dp2px(getContext(), 8));
                    ll.setTag(list.get(i).getPackageName());

                    ll.setOnClickListener(this);
                }
                // 最后一行不足5个时用空白占位补齐
                int tmp = 0;
                // tmp counts the empty slots in the last row, found by checking the 15, 10 and 5
                // boundaries in turn. For example, 7 items give 15-7=8, which is not under 5, then
                // 10-7=3, so tmp=3. Two items plus a weight-3 spacer then fill five shares, and 5
                // or 10 items give tmp 0 and no spacer.
                if (15 - sizeExt < 5) {
                    tmp = 15 - sizeExt;
                } else {
                    if (10 - sizeExt < 5) {
                        tmp = 10 - sizeExt;
                    } else {
                        tmp = 5 - sizeExt;
                    }
                }
                if (tmp > 0) {
                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A weight equal to the number of missing cells keeps the last row's items as
                    // wide as those in full rows.
                    layoutParams5.weight = tmp;
                    LinearLayout ll = new LinearLayout(getContext());
                    ll.setLayoutParams(layoutParams5);
                    linearLayout.addView(ll);
                }


                // The spacer height shrinks as rows are added: 33dp for up to 5 items, 30dp for up
                // to 10, and 25dp beyond that.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(getContext(), sizeExt <= 5 ? 33 : (sizeExt <= 10 ? 30 : 25)));
                viewSeize.setLayoutParams(layoutParams1);
            } catch (Exception e) {
            }
        }
    }

}

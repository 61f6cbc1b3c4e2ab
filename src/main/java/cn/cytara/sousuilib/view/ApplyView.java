/*
 * Shows a bottom popup that offers actions for one file: send it to a computer over QQ, edit it in
 * a fixed editor package, or open it in an editor app whose package name, label, logo and size
 * limit come from SharedUtils. The host calls setFilePath and setOnApplyListener. setShow picks
 * which edit row is visible, and it runs both when the path is set and when the layout is
 * inflated, so either call order works. onClick checks that the target app is installed and that a
 * path is set, then passes the path to the listener or shows an InstallDialog.
 */
package cn.cytara.sousuilib.view;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cytara.sousuilib.R;
import cn.cytara.dialog.InstallDialog;
import cn.cytara.sousuilib.listener.OnApplyListener;
import cn.cytara.utils.InstallUtils;
import cn.cytara.utils.SendUtils;
import cn.cytara.sousuilib.utils.SharedUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;

import java.io.File;

public class ApplyView extends BottomPopupView implements View.OnClickListener {

    private LinearLayout llWps;
    private LinearLayout llComputer;
    private LinearLayout llOpenEdit;
    private Button btnCancel;
    /**
     * May stay null, so onClick checks it before each callback.
     */
    private OnApplyListener onApplyListener;
    private String filePath;
    private Context context;
    /**
     * Created once in the constructor and reused for both missing-app cases; setContent is called
     * again before each show.
     */
    private InstallDialog installDialog;
    private SimpleDraweeView sdvIco;
    private TextView tvAppName;

    public void setOnApplyListener(OnApplyListener onApplyListener) {
        this.onApplyListener = onApplyListener;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        // If the popup content is not inflated yet, the null guard in setShow makes this call do
        // nothing, and initPopupContent applies the path later.
        setShow();
    }

    public ApplyView(@NonNull Context context) {
        super(context);
        this.context = context;
        installDialog = new InstallDialog(context);
    }

    /**
     * Picks the edit row for the current path. The open-edit row replaces the editor row only when
     * the file exists, is within the stored size limit, the cloud flag is on and the suffix is an
     * office or pdf type.
     */
    private void setShow() {
        // Both rows are null until initPopupContent runs.
        if (llWps != null && llOpenEdit != null) {
            // Resets to the default state on every call, so a row shown for an earlier file does
            // not stay visible.
            llOpenEdit.setVisibility(View.GONE);
            llWps.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Lowercased so that a name such as "A.DOCX" still matches the suffix checks.
                    String name = file.getName().toLowerCase();
                    //判断文件是否不大于某个值
                    if (file.length() <= SharedUtils.getOpenMaxSize(getContext())) {
                        //判断是否开启了云办公功能
                        if (SharedUtils.getCloud(getContext())) {
                            //判断文件后缀
                            if (name.endsWith(".docx") || name.endsWith(".doc") || name.endsWith(".pptx") || name.endsWith(".ppt") || name.endsWith(".xlsx") || name.endsWith(".xls") || name.endsWith(".pdf")) {
                                llOpenEdit.setVisibility(View.VISIBLE);
                                llWps.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Runs after the open-edit decision, so Word files keep the editor row. For
                    // example, "report.docx" within the limit with the cloud flag on shows both
                    // rows, while "sheet.xlsx" shows only the open-edit row.
                    if (name.endsWith(".docx") || name.endsWith(".doc")) {
                        llWps.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.apply_view;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        llWps = (LinearLayout) findViewById(R.id.llWps);
        llComputer = (LinearLayout) findViewById(R.id.llComputer);
        llOpenEdit = (LinearLayout) findViewById(R.id.llOpenEdit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        sdvIco = (SimpleDraweeView) findViewById(R.id.sdvIco);
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        llWps.setOnClickListener(this);
        llComputer.setOnClickListener(this);
        llOpenEdit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The stored label and logo replace the layout's defaults only when they are non-empty.
        if (!StringUtils.isEmpty(SharedUtils.getOpenAppName(getContext()))) {
            tvAppName.setText(SharedUtils.getOpenAppName(getContext()));
        }
        if (!StringUtils.isEmpty(SharedUtils.getOpenAppLogoUrl(getContext()))) {
            Uri uri = Uri.parse(SharedUtils.getOpenAppLogoUrl(getContext()));
            sdvIco.setImageURI(uri);
        }
        // Now that the rows exist, this applies a path that was set before inflation.
        setShow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            this.dismiss();
        } else if (v.getId() == R.id.llComputer) {
            // With no path, the toast shows and the popup stays open.
            if (StringUtils.isEmpty(filePath)) {
                ToastUtils.show(context, "请选择文件");
                return;
            }
            if (InstallUtils.isQQClientAvailable(context)) {
                SendUtils.sendPc(context, filePath);
            } else {
                ToastUtils.show(context, "未安装QQ，无法发送电脑！");
                // Returning here skips dismiss, so the popup closes only after a send was started.
                return;
            }
            this.dismiss();
        } else if (v.getId() == R.id.llWps) {
            // The install check comes before the path check. With the editor missing, the install
            // dialog shows even when no path is set.
            if (InstallUtils.isInstall(context, "cn.wps.moffice_eng")) {
                if (StringUtils.isEmpty(filePath)) {
                    ToastUtils.show(context, "请选择文件");
                    return;
                }
                if (onApplyListener != null) {
                    onApplyListener.onEditWps(filePath);
                }
            } else {
                installDialog.setContent("您还没有安装WPS，请先安装", "cn.wps.moffice_eng");
                installDialog.show();
            }
            // Reached by both branches, so the popup closes while the install dialog opens. Only
            // the empty-path return keeps it open.
            this.dismiss();
        } else if (v.getId() == R.id.llOpenEdit) {
            // The package name is read from SharedUtils here and read again for the install
            // dialog.
            if (InstallUtils.isInstall(context, SharedUtils.getOpenPackageName(getContext()))) {
                if (StringUtils.isEmpty(filePath)) {
                    ToastUtils.show(context, "请选择文件");
                    return;
                }
                if (onApplyListener != null) {
                    onApplyListener.onOpenEdit(filePath);
                }
            } else {
                installDialog.setContent("您还没有安装编辑工具，请先安装", SharedUtils.getOpenPackageName(getContext()));
                installDialog.show();
            }
            this.dismiss();
        }
    }
}

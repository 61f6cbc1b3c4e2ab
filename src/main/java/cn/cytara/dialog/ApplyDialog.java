/*
 * Offers two actions for the file at path: open it in the WPS app or send it to a PC. Callers must
 * call setPath before the user clicks, because with a null or empty path either action shows a
 * toast and the dialog stays open. When the WPS package is missing, the owned InstallDialog is
 * shown instead.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cytara.utils.InstallUtils;
import cn.cytara.utils.OpenUtils;
import cn.cytara.utils.SendUtils;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

public class ApplyDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View view;
    private LinearLayout llWps, llComputer;
    private Button btnCancel;
    private InstallDialog installDialog;

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Expects a View visibility constant, e.g. View.GONE to hide the WPS row.
     */
    public void setWpsVisible(int visible) {
        llWps.setVisibility(visible);
    }

    public ApplyDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public ApplyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.dialog_apply, null);
        setContentView(view);

        llWps = (LinearLayout) view.findViewById(R.id.llWps);
        llComputer = (LinearLayout) view.findViewById(R.id.llComputer);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        // The back key and outside taps are ignored, so only a click that reaches dismiss closes
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        btnCancel.setOnClickListener(this);
        llWps.setOnClickListener(this);
        llComputer.setOnClickListener(this);

        // One instance is built here and reused for every WPS click.
        installDialog = new InstallDialog(context);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {

        } else if (v.getId() == R.id.llWps) {
            if (InstallUtils.isInstall(context, "cn.wps.moffice_eng")) {
                // Returning here skips dismiss, which leaves the chooser open after the toast.
                if (StringUtils.isEmpty(path)) {
                    ToastUtils.show(context, "请先设置文件路径");
                    return;
                }
                OpenUtils.openWps(context, path);
            } else {
                // Control then falls through to dismiss, so this dialog closes behind the install
                // prompt.
                installDialog.setContent("您还没有安装WPS，请先安装");
                installDialog.show();
            }

        } else if (v.getId() == R.id.llComputer) {
            if (StringUtils.isEmpty(path)) {
                ToastUtils.show(context, "请先设置文件路径");
                return;
            }
            SendUtils.sendPc(context, path);
        }
        dismiss();
    }
}

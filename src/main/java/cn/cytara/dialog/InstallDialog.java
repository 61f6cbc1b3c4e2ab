/*
 * A non-cancelable prompt with Cancel and Install buttons, and both buttons dismiss it. Install
 * passes packageName to InstallUtils.goToMarket. packageName changes only through the two-argument
 * setContent, and the new value stays for later shows of the same instance.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cytara.utils.InstallUtils;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

/**
 * Shown when an app is missing (WPS unless setContent names another package). tvInstall opens the
 * market page for that package.
 */
public class InstallDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvTitle, tvContent, tvCancel, tvInstall;
    private String packageName = "cn.wps.moffice_eng";

    public InstallDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public InstallDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_install);

        this.context = context;
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvInstall = (TextView) findViewById(R.id.tvInstall);
        // The back key and outside taps do not close it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        tvCancel.setOnClickListener(this);
        tvInstall.setOnClickListener(this);
    }

    /**
     * Null or empty input is ignored, so the layout's default title stays.
     */
    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }

    public void setContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    /**
     * Stores packageName even when content is empty and the message is left unchanged; a null
     * packageName reaches goToMarket unchanged.
     */
    public void setContent(String content, String packageName) {
        setContent(content);
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {

        } else if (v.getId() == R.id.tvInstall) {
            InstallUtils.goToMarket(context, packageName);
        }
        dismiss();
    }
}

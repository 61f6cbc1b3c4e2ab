/*
 * A non-cancelable two-button prompt. OK calls PermissionListener.goEmpower when a listener is
 * set, Cancel only closes, and both buttons then dismiss. Title and message accept any non-empty
 * text.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class PermissionDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle, tvContent, tvCancel, tvOk;

    private PermissionListener listener;

    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public PermissionDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public PermissionDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_permission);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        this.setCanceledOnTouchOutside(false);
        // The back key and outside taps are ignored.
        this.setCancelable(false);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Null or empty input keeps the current title.
     */
    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }


    public void setTvContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    /**
     * Shows or hides tvOk; while it is hidden, Cancel is the only way to close the dialog and
     * goEmpower cannot be reached.
     */
    public void setVipVisibility(int visible) {
        tvOk.setVisibility(visible);
    }

    public interface PermissionListener {

        /**
         * Called from onClick just before the dialog dismisses.
         */
        void goEmpower();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:

                break;
            case R.id.tvOk:
                // After goEmpower, control falls into default, which only breaks, so dismiss still
                // runs.
                if (listener != null)
                    listener.goEmpower();
            default:
                break;
        }
        dismiss();

    }
}

/*
 * A general non-cancelable confirmation dialog whose title, message and OK label can be replaced
 * with non-empty text. Cancel reports to the optional OperateListener through onCancel and OK
 * through onSubmit, and the dialog dismisses after either.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class OperateDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle, tvContent, tvCancel, tvOk;

    private OperateListener listener;

    public void setOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    public OperateDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public OperateDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_operate);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        // The back key and outside taps do nothing; only the two buttons close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }

    /**
     * Lets callers rename the confirm button; empty text keeps the layout label.
     */
    public void setTvOk(String ok) {
        if (!StringUtils.isEmpty(ok))
            tvOk.setText(ok);
    }

    public void setTvContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    /**
     * Both callbacks run from onClick before dismiss is called.
     */
    public interface OperateListener {

        void onSubmit();

        void onCancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                if (listener != null)
                    listener.onCancel();
                break;
            case R.id.tvOk:
                // After onSubmit, control drops into default, which only breaks, so OK also
                // reaches dismiss.
                if (listener != null)
                    listener.onSubmit();
            default:
                break;
        }
        dismiss();

    }
}

/*
 * A non-cancelable confirmation dialog in which Delete calls the registered FileDeleteListener and
 * Cancel only closes. Both buttons then dismiss the dialog. The dialog deletes nothing itself;
 * that work belongs to the listener.
 */
package cn.cytara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.selredex.activity.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvTitle, tvContent, tvCancel, tvDelete;

    private FileDeleteListener fileDeleteListener;

    public void setFileDeleteListener(FileDeleteListener fileDeleteListener) {
        this.fileDeleteListener = fileDeleteListener;
    }

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    public DeleteDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_delete);
        this.context = context;
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        // Neither the back key nor outside taps close it, so the user must pick a button.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        tvCancel.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    /**
     * Null or empty titles are ignored, which keeps the text from dialog_delete or from an earlier
     * call.
     */
    public void setTvTitle(String title) {
        if (!StringUtils.isEmpty(title))
            tvTitle.setText(title);
    }

    /**
     * Applies the same empty-input guard as setTvTitle to the message text.
     */
    public void setContent(String content) {
        if (!StringUtils.isEmpty(content))
            tvContent.setText(content);
    }

    public interface FileDeleteListener {

        /**
         * Called from onClick just before the dialog dismisses.
         */
        void onDeleteOnsuccess();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCancel) {

        } else if (v.getId() == R.id.tvDelete) {
            // With no listener set, Delete behaves like Cancel.
            if (fileDeleteListener != null)
                fileDeleteListener.onDeleteOnsuccess();
        }
        dismiss();
    }
}

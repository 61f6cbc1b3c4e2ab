/*
 * Presents a centered dialog with a text box and an area for choosing a document. Confirming sends
 * the typed text, and tapping the area requests a document export. Either path, like cancel,
 * closes the dialog. The text box's enabled state is applied through a Handler after a short delay
 * rather than immediately.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lxj.xpopup.core.CenterPopupView;
import com.selredex.activity.R;
import com.telririx.bklib.utils.ToastUtils;

public class GenerateExportView extends CenterPopupView implements View.OnClickListener {
    /**
     * This Handler is created with the no-argument constructor, so posted tasks run on the looper
     * of the thread that builds the view.
     */
    private Handler handler = new Handler();

    private LinearLayout llGenerateExport;
    private EditText etGenerateContent;
    private Button btnGenerateCancel, btnGenerateOK;
    private OnGenerateExportListener onGenerateExportListener;

    public void setOnGenerateExportListener(OnGenerateExportListener onGenerateExportListener) {
        this.onGenerateExportListener = onGenerateExportListener;
    }

    public GenerateExportView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        llGenerateExport = findViewById(R.id.llGenerateExport);
        etGenerateContent = findViewById(R.id.etGenerateContent);
        btnGenerateCancel = findViewById(R.id.btnGenerateCancel);
        btnGenerateOK = findViewById(R.id.btnGenerateOK);

        llGenerateExport.setOnClickListener(this);
        btnGenerateCancel.setOnClickListener(this);
        btnGenerateOK.setOnClickListener(this);

        setInput(true);
    }

    /**
     * The change takes effect 150 ms later. The null check covers a call made before onCreate has
     * found the text box.
     */
    public void setInput(final boolean enabled) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (etGenerateContent != null)
                    etGenerateContent.setEnabled(enabled);
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnGenerateOK) {
            // Empty input shows a toast and returns before dismiss, so the dialog stays open for
            // another try.
            if (TextUtils.isEmpty(etGenerateContent.getText())) {
                ToastUtils.show(getContext(), "请粘贴或输入内容");
                return;
            }

            if (this.onGenerateExportListener != null) {
                this.onGenerateExportListener.onExportContent(etGenerateContent.getText().toString());
            }
        } else if (view.getId() == R.id.llGenerateExport) {
            if (this.onGenerateExportListener != null) {
                this.onGenerateExportListener.onExportDoc();
            }
        }

        // This is reached for OK with text, for the document area, for cancel and for any other
        // view wired to this handler.
        this.dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.generateexportview;
    }

    /**
     * 大纲生成监听
     */
    public interface OnGenerateExportListener {
        void onExportDoc();

        void onExportContent(String content);
    }
}

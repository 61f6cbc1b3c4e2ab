/*
 * Builds a bottom sheet of actions for one document: share, rename, format change, delete and
 * cancel. The chosen action is reported to an OnDocMoreListener. The document name and the two
 * hide flags may be set before the sheet is laid out. They are kept in fields, and
 * initPopupContent re-applies them after assignViews has looked up the views. With a listener set,
 * tapping an action closes the sheet and then fires the matching callback.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.selredex.activity.R;

public class DocMoreView extends BottomPopupView implements View.OnClickListener {
    private boolean isHide = false;
    private boolean isHideFormat = false;

    private LinearLayout llFormatChange;
    private TextView tvShare, tvRename, tvFormatChange, tvDelete, tvCancel, tvDocName;
    private LinearLayout llDocShow;

    private String name;
    private OnDocMoreListener onDocMoreListener;

    public void setOnDocMoreListener(OnDocMoreListener onDocMoreListener) {
        this.onDocMoreListener = onDocMoreListener;
    }

    public DocMoreView(Context context) {
        super(context);
    }

    /**
     * The flags can only hide rows, so passing false leaves an already hidden row hidden. The
     * format-change entry doubles as a restore action: its label becomes the restore text when
     * isHide is true and the format-conversion text otherwise. View updates are skipped while the
     * views are still null.
     */
    public void setHide(boolean isHide, boolean isHideFormat) {
        this.isHide = isHide;
        this.isHideFormat = isHideFormat;
        if (this.llDocShow != null && isHide) {
            this.llDocShow.setVisibility(View.GONE);
        }
        if (this.llFormatChange != null && isHideFormat) {
            this.llFormatChange.setVisibility(View.GONE);
        }
        if (this.tvFormatChange != null) {
            if (isHide) {
                this.tvFormatChange.setText("恢复");
            } else {
                this.tvFormatChange.setText("格式转换");
            }
        }
    }

    private void assignViews() {
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvRename = (TextView) findViewById(R.id.tvRename);
        llFormatChange = (LinearLayout) findViewById(R.id.llFormatChange);
        tvFormatChange = findViewById(R.id.tvFormatChange);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvDocName = (TextView) findViewById(R.id.tvDocName);
        llDocShow = findViewById(R.id.llDocShow);
    }

    /**
     * Null or empty names are ignored, so an earlier name survives a later blank call.
     */
    public void setDocName(String name) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
            if (tvDocName != null) {
                tvDocName.setText(name);
            }
        }
    }

    private void setListener() {
        tvShare.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvFormatChange.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Order matters here: the views are looked up first so that the stored name, the listeners and
     * the hide flags have targets to act on.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setDocName(name);
        setListener();
        setHide(isHide, isHideFormat);
    }

    @Override
    public void onClick(View view) {
        // Cancel dismisses even when no listener is set. Every other action needs a listener;
        // without one, the tap leaves the sheet open.
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }

        if (onDocMoreListener == null) {
            return;
        }

        dismiss();
        switch (view.getId()) {
            case R.id.tvDelete:
                onDocMoreListener.onDocDelete();
                break;

            case R.id.tvRename:
                onDocMoreListener.onDocRename();
                break;

            case R.id.tvShare:
                onDocMoreListener.onDocShare();
                break;

            case R.id.tvFormatChange:
                onDocMoreListener.onFormatChange();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.docmoreview;
    }

    /**
     * 文稿的更多操作监听
     */
    public interface OnDocMoreListener {
        void onDocShare();

        void onDocRename();

        void onFormatChange();

        void onDocDelete();
    }

}

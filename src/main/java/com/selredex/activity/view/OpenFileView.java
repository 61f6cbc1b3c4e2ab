/*
 * Shows a bottom sheet with two choices, capture and pick from storage. Their labels and the
 * request codes they report depend on the type field. setType may be called before or after
 * layout. setPhoto null-checks the text views, and assignViews calls it again so the stored type
 * is shown. A tap on either choice hands a request code to OnOpenFileListener and closes the
 * sheet.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.selredex.activity.R;

public class OpenFileView extends BottomPopupView implements View.OnClickListener {
    private RelativeLayout rlTakePhoto, rlSelectPhoto;
    private TextView tvCancel, tvTakePhoto, tvSelectPhoto;
    // 1=拍照，2=录像，3=选择文档
    private int type = 1;
    private Handler handler = new Handler();

    private OnOpenFileListener onOpenFileListener;

    /**
     * Relabels the choices immediately if the views exist; otherwise the stored value waits for
     * assignViews to apply it.
     */
    public void setType(int type) {
        this.type = type;
        setPhoto();
    }

    public void setOnOPenFileListener(OnOpenFileListener onOpenFileListener) {
        this.onOpenFileListener = onOpenFileListener;
    }

    public OpenFileView(Context context) {
        super(context);
    }

    private void assignViews() {
        rlTakePhoto = (RelativeLayout) findViewById(R.id.rlTakePhoto);
        rlSelectPhoto = (RelativeLayout) findViewById(R.id.rlSelectPhoto);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvTakePhoto = (TextView) findViewById(R.id.tvTakePhoto);
        tvSelectPhoto = (TextView) findViewById(R.id.tvSelectPhoto);
        setPhoto();
    }

    /**
     * Types 1 and 2 get their own capture labels, and any other value gets the document label.
     * Only type 3 switches the pick label to local storage.
     */
    private void setPhoto() {
        if (tvTakePhoto != null) {
            tvTakePhoto.setText(type == 1 ? "拍照" : (type == 2 ? "录像" : "选择文档"));
        }
        if (tvSelectPhoto != null) {
            tvSelectPhoto.setText(type == 3 ? "从本地选择" : "从相册选择");
        }
    }

    private void setListener() {
        rlTakePhoto.setOnClickListener(this);
        rlSelectPhoto.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setListener();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvCancel) {
            dismiss();
        }

        if (onOpenFileListener == null) {
            return;
        }

        // Type 1 maps to 1000 here and 2000 below, and type 2 maps to 1001 and 2001. Any other
        // type is passed through unchanged, so type 3 reports 3 for both choices.
        if (view.getId() == R.id.rlTakePhoto) {
            this.onOpenFileListener.onTakePhoto(this.type == 1 ? 1000 : (this.type == 2 ? 1001 : this.type));
        } else if (view.getId() == R.id.rlSelectPhoto) {
            this.onOpenFileListener.onSelectPhoto(this.type == 1 ? 2000 : (this.type == 2 ? 2001 : this.type));
        }
        dismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.openfileview;
    }

    /**
     * 打开本地或相机文件
     */
    public interface OnOpenFileListener {
        void onTakePhoto(int requestCode);

        void onSelectPhoto(int requestCode);
    }
}

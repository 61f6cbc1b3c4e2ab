/*
 * Shows a centered dialog that explains a permission with a title, icon, name and description, and
 * asks the user to agree or decline through OnPermissionListener. setData can run before the popup
 * is laid out: it stores the values, and setView writes only the ones that are present once the
 * views exist. initPopupContent calls setView again after assignViews. Both buttons dismiss the
 * dialog only when a listener is set.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.selredex.activity.R;

public class PermissionView extends CenterPopupView implements View.OnClickListener {
    private TextView tvTitle, tvPermissionName, tvPermissioDesc, tvNo;
    private ImageView ivIcon;
    private Button btnYes;

    private String title, permissionName, permissionDesc;
    private int iconRes;

    private OnPermissionListener onPermissionListener;

    public void setOnPermissionListener(OnPermissionListener onPermissionListener) {
        this.onPermissionListener = onPermissionListener;
    }

    public PermissionView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, both buttons return here, so the dialog cannot be closed through
        // them.
        if (onPermissionListener == null) {
            return;
        }

        if (view.getId() == R.id.btnYes) {
            this.onPermissionListener.onAgreeYes();
        } else if (view.getId() == R.id.tvNo) {
            this.onPermissionListener.onAgressNo();
        }
        this.dismiss();
    }

    /**
     * Values are stored even if blank. Blank text and a non-positive icon id leave the layout's
     * defaults in place.
     */
    public void setData(String title, int resIcon, String permissionName, String desc) {
        this.title = title;
        this.iconRes = resIcon;
        this.permissionDesc = desc;
        this.permissionName = permissionName;
        setView();
    }

    private void setView() {
        if (!TextUtils.isEmpty(title) && tvTitle != null) {
            this.tvTitle.setText(this.title);
        }
        if (!TextUtils.isEmpty(permissionName) && tvPermissionName != null) {
            this.tvPermissionName.setText(this.permissionName);
        }
        if (!TextUtils.isEmpty(permissionDesc) && tvPermissioDesc != null) {
            this.tvPermissioDesc.setText(this.permissionDesc);
        }
        // An icon id of zero means setData was never called or was passed 0, so the layout's own
        // image stays.
        if (iconRes > 0 && ivIcon != null) {
            this.ivIcon.setImageResource(this.iconRes);
        }
    }

    /**
     * assignViews must run first; otherwise setView would find null views and skip every field.
     */
    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        assignViews();
        setView();
        setListener();
    }

    private void assignViews() {
        tvTitle = findViewById(R.id.tvTitle);
        ivIcon = findViewById(R.id.ivIcon);
        tvPermissionName = (TextView) findViewById(R.id.tvPermissionName);
        tvPermissioDesc = (TextView) findViewById(R.id.tvPermissioDesc);
        btnYes = (Button) findViewById(R.id.btnYes);
        tvNo = (TextView) findViewById(R.id.tvNo);
    }

    private void setListener() {
        btnYes.setOnClickListener(this);
        tvNo.setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.permission_view;
    }

    /**
     * 授权监听
     */
    public interface OnPermissionListener {
        void onAgreeYes();

        void onAgressNo();
    }

}

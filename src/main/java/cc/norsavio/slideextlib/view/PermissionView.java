/*
 * Builds a full-size panel from a layout resource, shows the host package's launcher icon, bolds
 * the title, and then lets callers replace the title and hint text through setPermissionContent.
 * The constructor fixes the order of work: inflate, find the child views, then load the data.
 */
package cc.norsavio.slideextlib.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.slideextlib.R;

public class PermissionView extends RelativeLayout {
    private View view;

    private RelativeLayout rlPermission;
    private ImageView ivAppIcon;
    private TextView tvPermissionTitle;
    private TextView tvPermissionHint;

    public PermissionView(Context context) {
        this(context, null);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, inflate adds the layout's children to this view and
        // returns this view itself. That makes view and this the same object, so the next line
        // sets this panel's own layout params.
        view = LayoutInflater.from(context).inflate(R.layout.permission_norsavio_view, this, true);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // initViews must run before initDatas, because initDatas reads ivAppIcon and
        // tvPermissionTitle.
        initViews();
        initDatas();
    }

    private void initViews() {
        rlPermission = (RelativeLayout) view.findViewById(R.id.rlPermission);
        ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
        tvPermissionTitle = (TextView) view.findViewById(R.id.tvPermissionTitle);
        tvPermissionHint = (TextView) view.findViewById(R.id.tvPermissionHint);
    }

    private void initDatas() {
        if (null != tvPermissionTitle) {
            tvPermissionTitle.getPaint().setFakeBoldText(true);
        }
        try {
            // Show the host application's own launcher icon
            PackageManager packageManager = getContext().getPackageManager();
            // Flags of 0 ask for no extra metadata. If the package's own name cannot be found, the
            // exception is only printed and the icon keeps whatever the layout gave it.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
            Drawable drawable = applicationInfo.loadIcon(packageManager);
            ivAppIcon.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null or empty argument leaves that text unchanged, so either line can be updated alone;
     * for example, ("Camera", "") changes only the title.
     */
    public void setPermissionContent(String permissionTitle, String permissionHint) {
        if (!TextUtils.isEmpty(permissionTitle) && null != tvPermissionTitle) {
            tvPermissionTitle.setText(permissionTitle);
        }
        if (!TextUtils.isEmpty(permissionHint) && null != tvPermissionHint) {
            tvPermissionHint.setText(permissionHint);
        }
    }
}

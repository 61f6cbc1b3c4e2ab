/*
 * A popup card pinned near the top of the screen that shows the app's own icon with
 * caller-supplied title and hint text. It builds on XPopup's PositionPopupView: getImplLayoutId
 * names the layout whose views initViews looks up. getPopupWidth spans the full app width, so the
 * card's 16dp side margins are what inset it. Callers set the text with setPermissionContent after
 * construction.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class PermissionView extends PositionPopupView {
    private CardView cardPermission;
    private ImageView ivAppIcon;
    private TextView tvPermissionTitle;
    private TextView tvPermissionHint;
    public PermissionView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        cardPermission = findViewById(R.id.cardPermission);
        ivAppIcon = findViewById(R.id.ivAppIcon);
        tvPermissionTitle = findViewById(R.id.tvPermissionTitle);
        tvPermissionHint = findViewById(R.id.tvPermissionHint);

        // Example top margin at density 2.0 with a 48 px status bar: dp7 = 14 px, so top = 62 px,
        // just below the status bar. The sides and bottom get dp16 = 32 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int dp16 = XPopupUtils.dp2px(getContext(), 16f);
        int dp7 = XPopupUtils.dp2px(getContext(), 7f);
        int top = XPopupUtils.getStatusBarHeight(getHostWindow()) + dp7;
        lp.setMargins(dp16, top, dp16, dp16);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardPermission.setLayoutParams(lp);
        // Fake bold makes the paint draw the title bold without needing a bold typeface.
        tvPermissionTitle.getPaint().setFakeBoldText(true);

        try {
            PackageManager pm = getContext().getPackageManager();
            // Looks up this app's own package. If the lookup throws NameNotFoundException, the
            // icon view keeps whatever the layout gave it.
            Drawable icon = pm.getApplicationInfo(getContext().getPackageName(), 0).loadIcon(pm);
            ivAppIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.permission_view;
    }

    @Override
    protected int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }

    public void setPermissionContent(String title, String hint) {
        // A null or empty argument leaves the current text unchanged, so a caller can update just
        // one of the two fields.
        if (!TextUtils.isEmpty(title) && tvPermissionTitle != null) {
            tvPermissionTitle.setText(title);
        }
        if (!TextUtils.isEmpty(hint) && tvPermissionHint != null) {
            tvPermissionHint.setText(hint);
        }
    }
}

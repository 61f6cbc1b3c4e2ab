/*
 * Shows the stored user's nickname and mobile. Apart from the layout and the view lookup, all the
 * work happens in initDatas, which reads the user saved by SharedUtils. The click and listener
 * hooks do nothing.
 */
package cn.cytara.activity;

import android.view.View;
import android.widget.TextView;

import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.UserBean;
import cn.cytara.sousuilib.utils.SharedUtils;

import com.longtu.base.util.StringUtils;

import com.selredex.activity.R;

/**
 * Account information of the stored user: name and bound mobile.
 */
public class AccountInfoActivity extends BaseActivity {
    private TextView tvName, tvMobile;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_account_info);
    }

    @Override
    public void initViews() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
    }

    @Override
    public void initDatas() {
        setTitle("账号信息");
        // If no user is stored, or a field is empty, the layout's own text stays. initViews must
        // have run first, since the text views are written here.
        UserBean userBean = SharedUtils.getUserInfo(this);
        if (userBean != null) {
            if (!StringUtils.isEmpty(userBean.getNickname())) {
                tvName.setText(userBean.getNickname());
            }
            if (!StringUtils.isEmpty(userBean.getMobile())) {
                tvMobile.setText(userBean.getMobile());
            }
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }
}

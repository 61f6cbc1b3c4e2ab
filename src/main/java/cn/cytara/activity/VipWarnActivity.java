/*
 * Shows a members-only notice whose text and button label depend on the logged-in user's VIP
 * status, and opens RechargeVipActivity when that button is tapped.
 */
package cn.cytara.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.utils.Contact;

import com.selredex.activity.R;

public class VipWarnActivity extends BaseActivity {
    private TextView tvContent;
    private Button btnRecharge;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecharge://前往充值页面
                Jump(RechargeVipActivity.class);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_warn);
    }

    @Override
    public void initViews() {
        tvContent = findViewById(R.id.tvContent);
        btnRecharge = findViewById(R.id.btnRecharge);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("商品使用提示");
    }

    @Override
    public void setDatas() {
        // With no logged-in user both views keep their layout text. A vipStatus of exactly 1 gets
        // the daily-limit message and the upgrade label, and every other value gets the
        // members-only message and the recharge label.
        if(Contact.userLoginBean!=null){
            if (Contact.userLoginBean.getData().getVipStatus()==1){
                tvContent.setText("今日使用次数已达上限\n此商品仅限会员用户享有使用");
                btnRecharge.setText("升级会员");
            }else {
                btnRecharge.setText("充值会员");
                tvContent.setText("此商品仅限会员用户享有使用");
            }
        }
    }

    @Override
    public void setListener() {
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }
}

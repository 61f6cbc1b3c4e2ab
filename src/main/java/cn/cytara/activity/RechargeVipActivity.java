/*
 * initDatas requests the plan list, and onSuccess hands the body to the Handler, which fills
 * listVips and marks the first plan. A row tap moves the single selection. The button turns the
 * selected plan into a GoodsOrderBean and passes it to OrderActivity, or first sends a user who is
 * not logged in to LoginActivity.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.cytara.adapter.VipRechargeAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.GoodsOrderBean;
import cn.cytara.bean.VipBean;
import cn.cytara.utils.Contact;

import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * VIP recharge: lists the VIP plans (vip/index); the picked one becomes a VIP order (type 1) that
 * OrderActivity submits and pays. Needs a logged-in user.
 */
public class RechargeVipActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvVips;
    private Button btnRecharge;
    /**
     * Each plan carries its own select flag, and the click handlers read and write those flags.
     */
    private List<VipBean.DataBean.VipsBean> listVips = new ArrayList<>();
    private VipRechargeAdapter vipRechargeAdapter;
    private Message msg;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    VipBean vipBean = (VipBean) msg.obj;
                    // Success here is code 1; any other code, or missing data or plans, leaves the
                    // list unchanged.
                    if (vipBean != null && vipBean.getCode() == 1 && vipBean.getData() != null && vipBean.getData().getVips() != null) {
                        listVips.clear();
                        listVips.addAll(vipBean.getData().getVips());
                        if (listVips.size() > 0) {
                            // Selecting the first plan in advance lets the button work without a
                            // tap.
                            listVips.get(0).setSelect(true);
                        }
                        vipRechargeAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRecharge:
                // A null Contact.userLoginBean means no one is logged in.
                if (Contact.userLoginBean == null) {
                    ToastUtils.show(this, "请先登录");
                    Jump(LoginActivity.class);
                    break;
                }
                // Takes the first selected plan: the inner break stops the loop, and the outer
                // break ends the case. If no plan is selected, nothing happens.
                for (VipBean.DataBean.VipsBean vip : listVips) {
                    if (vip.isSelect()) {
                        GoodsOrderBean goodsOrderBean = new GoodsOrderBean();
                        // Type 1 marks the order as a VIP purchase.
                        goodsOrderBean.setType(1);
                        goodsOrderBean.setGoodsId(vip.getId());
                        goodsOrderBean.setTitle(vip.getTitle());
                        goodsOrderBean.setCover(vip.getIco());
                        goodsOrderBean.setPrice(vip.getPrice());
                        intent = new Intent(this, OrderActivity.class);
                        intent.putExtra("goodsOrder", goodsOrderBean);
                        Jump(intent);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_vip_lists);
    }

    @Override
    public void initViews() {
        lvVips = (ListView) findViewById(R.id.lvVips);
        btnRecharge = (Button) findViewById(R.id.btnRecharge);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("开通会员");
        // Contact.baseBean and its data must already be loaded, because the app key is read from
        // them.
        Call<VipBean> call = apiAskService.vipLists(Contact.baseBean.getData().getAppKey());
        // The id 2 is not used to route the reply; onSuccess picks the message by the type of the
        // body.
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {
        vipRechargeAdapter = new VipRechargeAdapter(listVips);
        lvVips.setAdapter(vipRechargeAdapter);
    }

    @Override
    public void setListener() {
        lvVips.setOnItemClickListener(this);
        btnRecharge.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Exactly one plan ends up selected: the one at the tapped position.
        for (int i = 0; i < listVips.size(); i++) {
            listVips.get(i).setSelect(i == position);
        }
        vipRechargeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Any other body type leaves what at 0, which the handler ignores.
        if (response.body() instanceof VipBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}

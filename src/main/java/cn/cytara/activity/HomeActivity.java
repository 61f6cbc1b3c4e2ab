/*
 * Hosts four main pages as fragments in rlContent and switches them with the bottom buttons,
 * showing one and hiding the last. setDatas requests the base data; only a code-1 reply stores it
 * in Contact.baseBean and shows the first page. The my page needs Contact.userLoginBean and opens
 * LoginActivity otherwise. A first back press only shows a toast; a second one in a row moves the
 * task to the background. initDatas also asks for storage read and write permission when it is
 * missing.
 */
package cn.cytara.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.BaseBean;
import cn.cytara.fragment.BbsFragment;
import cn.cytara.fragment.HomeFragment;
import cn.cytara.fragment.MyFragment;
import cn.cytara.fragment.ShopFragment;
import cn.cytara.utils.Contact;

import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {
    public FragmentManager fragmentManager;
    private BbsFragment bbsFragment;
    private HomeFragment homeFragment;
    private ShopFragment shopFragment;
    private MyFragment myFragment;
    private Button btnHome, btnDesign, btnBbs, btnMy;
    private Button[] Tabs;
    private Fragment[] fragments;
    private int currentTabIndex;//当前所在主页面
    public FragmentTransaction transaction;
    private LinearLayout llBottom;//底部菜单栏
    private RelativeLayout rlContent;
    /**
     * Set by a first back press and cleared by every setReplace, so switching pages in between
     * restarts the two-press exit.
     */
    private boolean back = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHome:
                setReplace(0);
                break;
            case R.id.btnDesign:
                setReplace(1);
                break;
            case R.id.btnBbs:
                setReplace(2);
                break;
            case R.id.btnMy:
                // The check runs on each click; while no user is logged in, the current page stays
                // shown and LoginActivity is opened.
                if (Contact.userLoginBean == null) {
                    ToastUtils.show(HomeActivity.this, "请先登录");
                    Jump(LoginActivity.class);
                } else {
                    setReplace(3);
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initViews() {
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        btnHome = (Button) findViewById(R.id.btnHome);
        btnDesign = (Button) findViewById(R.id.btnDesign);
        btnBbs = (Button) findViewById(R.id.btnBbs);
        btnMy = (Button) findViewById(R.id.btnMy);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
    }

    @Override
    public void initDatas() {
        fragmentManager = getSupportFragmentManager();
        Tabs = new Button[]{btnHome, btnDesign, btnBbs, btnMy};
        homeFragment = new HomeFragment();
        bbsFragment = new BbsFragment();
        shopFragment = new ShopFragment();
        myFragment = new MyFragment();
        // Parallel to Tabs by index: 0 home, 1 the design button with shopFragment, 2 bbs, 3 my,
        // the same numbers onClick passes to setReplace.
        fragments = new Fragment[]{homeFragment, shopFragment, bbsFragment, myFragment};
        //检查存储读写权限，缺少时发起请求
        PackageManager pkgManager = this.getPackageManager();
        boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        boolean sdCardReadPermission = pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission || !sdCardReadPermission) {
            requestPermission();
        }
    }

    @Override
    public void setDatas() {
        // The tabs read Contact.baseBean (the appkey and image addresses), so they are shown once
        // the base reply has set it.
        Call<BaseBean> call = apiAskService.base();
        sendParams(call, 0);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A reply whose code is not 1 leaves Contact.baseBean unchanged and shows no page.
        if (response.body() instanceof BaseBean && ((BaseBean) response.body()).getCode() == 1) {
            Contact.baseBean = (BaseBean) response.body();
            setReplace(0);
        }
    }

    @Override
    public void setListener() {
        btnHome.setOnClickListener(this);
        btnDesign.setOnClickListener(this);
        btnBbs.setOnClickListener(this);
        btnMy.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * 切换主页面
     */
    public void setReplace(int index) {
        back = false;
        // A fragment is added only the first time it is shown; later switches only hide and show
        // it, so it stays attached across tab changes.
        transaction = fragmentManager.beginTransaction();
        if (!fragments[index].isAdded()) {
            transaction.add(R.id.rlContent, fragments[index]);
        }
        // currentTabIndex starts at 0, so on the first call the home fragment is hidden and then
        // shown in the same transaction and ends visible.
        if (currentTabIndex > -1) {
            transaction.hide(fragments[currentTabIndex]);
            Tabs[currentTabIndex].setSelected(false);
            Tabs[currentTabIndex].setTextColor(getResources().getColor(R.color.txt_888));
        }
        transaction.show(fragments[index]).commit();
        Tabs[index].setSelected(true);
        Tabs[index].setTextColor(getResources().getColor(R.color.theme));
        currentTabIndex = index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**
         * 判断用户是否点了返回键
         */
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (back) {
                // moveTaskToBack(false) sends the task to the background only when this activity
                // is the task's root; super then also receives the key.
                moveTaskToBack(false);
                return super.onKeyDown(keyCode, event);
            } else {
                back = true;
                // Only the toast is shown and returning true consumes the key, so the first press
                // does not leave the screen.
                ToastUtils.show(HomeActivity.this, "再按一次退出");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request from others.
     */
    private static final int REQUEST_PERMISSION = 0;

    /**
     * 请求存储读写权限
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            // Both grants are read in the order requested, write then read; a result for any other
            // request code goes to the super implementation.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Loads the parent categories once in initDatas and, when the reply arrives, builds one tab page
 * per category in the order they came. The loaded list is kept in a static field, and the search
 * action uses it to turn the ViewPager's current index back into a category. onSuccess only
 * forwards replies to the handler, which accepts a CategoryListsBean with code 1 and non-null
 * data. Searching does nothing until that list is loaded.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.adapter.GoodsPagerAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CategoryListsBean;
import cn.cytara.fragment.CategoryFragment;
import cn.cytara.utils.Contact;
import cn.cytara.view.ClearEditText;

import com.google.android.material.tabs.TabLayout;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Search: one tab per parent category (category/lists), each a CategoryFragment of its child
 * categories. The search text opens GoodsListsActivity for the category of the current tab with
 * "search" set.
 */
public class SearchActivity extends BaseActivity {
    /** The parent categories; CategoryFragment finds its category's id here by the tab's name. */
    public static CategoryListsBean categoryListsBean;

    private ClearEditText etSearch;
    private TextView tvSearch;
    private TabLayout indicator;
    private ViewPager vpPager;
    private Message msg;

    /**
     * Tabs are built only from a good reply; a failed reply, or one with another code, leaves the
     * pager with no pages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    CategoryListsBean bean = (CategoryListsBean) msg.obj;
                    if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                        categoryListsBean = bean;
                        setCategorys();
                    }
                    break;
            }
        }
    };

    private void setCategorys() {
        List<String> listTabs = new ArrayList<>();
        List<Fragment> listFragments = new ArrayList<>();
        // Each tab and fragment is added at the same index as its category, so tab i, page i and
        // getData().get(i) always match; onClick relies on this when it uses getCurrentItem as a
        // data index.
        for (int i = 0; i < categoryListsBean.getData().size(); i++) {
            listTabs.add(categoryListsBean.getData().get(i).getName());
            listFragments.add(new CategoryFragment());
        }
        // GoodsPagerAdapter gives each fragment its tab title as "tag".
        vpPager.setAdapter(new GoodsPagerAdapter(getSupportFragmentManager(), listFragments, listTabs));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                // The text is trimmed both for the check and for the search, so input made only of
                // spaces counts as empty.
                if (StringUtils.isEmpty(etSearch.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入搜索内容");
                    break;
                }
                // Before the list has loaded, or when it is empty, the click is ignored with no
                // message.
                if (categoryListsBean == null || categoryListsBean.getData().isEmpty()) {
                    break;
                }
                intent = new Intent(this, GoodsListsActivity.class);
                // Passes the whole category object of the current tab; for example, the third tab
                // (index 2) sends getData().get(2).
                intent.putExtra("category", categoryListsBean.getData().get(vpPager.getCurrentItem()));
                intent.putExtra("search", etSearch.getText().toString().trim());
                Jump(intent);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    public void initViews() {
        etSearch = (ClearEditText) findViewById(R.id.etSearch);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        indicator = (TabLayout) findViewById(R.id.indicator);
        vpPager = (ViewPager) findViewById(R.id.vpPager);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("搜索");
        indicator.setTabMode(TabLayout.MODE_SCROLLABLE);
        indicator.setTabTextColors(ContextCompat.getColor(this, R.color.txt_9D), ContextCompat.getColor(this, R.color.theme));
        indicator.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.theme));
        // Linked while the pager has no adapter yet; the tabs appear when setCategorys sets one.
        indicator.setupWithViewPager(vpPager);
        Call<CategoryListsBean> call = apiAskService.categoryLists(Contact.baseBean.getData().getAppKey());
        // Code 2 shows the loading dialog; onSuccess tells this reply apart by the body's class.
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        tvSearch.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Any other body leaves what at 0, which the handler ignores.
        if (response.body() instanceof CategoryListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}

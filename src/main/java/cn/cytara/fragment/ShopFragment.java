/*
 * Runs the shop tab: a paged goods list with a header of search and category shortcuts, plus a
 * title dropdown that filters the list by category. getGoodsNo loads the current page of goods
 * together with the category list. onSuccess forwards both responses to the handler, which fills
 * listGoods or builds the category menu through setCategory. Choosing a category in the menu comes
 * back through dataBack. dataBack changes categoryId, rebuilds the adapter and reloads.
 * Pull-to-refresh and load-more reuse the same search parameters through getGoods, changing only
 * page.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.activity.GoodsDetailsActivity;
import cn.cytara.activity.GoodsListsActivity;
import cn.cytara.activity.SearchActivity;
import cn.cytara.adapter.GoodsAdapter;
import cn.cytara.sousuilib.base.BaseApplication;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CategoryBean;
import cn.cytara.bean.CategoryListsBean;
import cn.cytara.bean.GoodsBean;
import cn.cytara.bean.GoodsSearchBean;
import cn.cytara.listener.MuneListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.MuneWindow;
import cn.cytara.view.XListView;
import cn.cytara.view.core.PLA_AdapterView;

import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ShopFragment extends BaseFragment implements XListView.IXListViewListener, PLA_AdapterView.OnItemClickListener, MuneListener {

    private LinearLayout llShopHeader;

    private XListView lvGoods;

    private List<GoodsBean> listGoods;

    private GoodsAdapter goodsAdapter;

    private TextView tvTitle;

    private ImageView ivSearch;

    private View viewLine;

    private View headerView;

    private RelativeLayout rlSearch;

    private RelativeLayout rlPpt;

    private RelativeLayout rlWord;

    private RelativeLayout rlExcel;

    private RelativeLayout rlInvite;

    private MuneWindow muneWindow;

    private GoodsSearchBean goodsSearchBean;

    private CategoryListsBean categoryListsBean;

    /**
     * Sort key sent as the "order" request parameter on every goods search.
     */
    private String order = "createTime";

    /**
     * -1 means no category filter. Only ids above 0 are sent, so the synthetic -1 "精选商品" entry
     * that setCategory adds searches across all categories.
     */
    private int categoryId = -1;

    /**
     * Sent as the "type" parameter whenever it is above 0; nothing in this class changes it from
     * 1.
     */
    private int type = 1;

    private int page = 1;

    private Message msg;


    private void setCategory() {
        // A synthetic first menu entry with id -1 is prepended to each freshly received category
        // list. Picking it in dataBack sets categoryId to -1, which clears the filter.
        CategoryBean categoryBean = new CategoryBean();
        categoryBean.setId(-1);
        categoryBean.setName("精选商品");
        categoryListsBean.getData().add(0, categoryBean);
        int size = categoryListsBean.getData().size();
        // Only the first category whose name equals the current title text is marked as chosen. If
        // none matches, no entry is marked.
        for (int i = 0; i < size; i++) {
            if (tvTitle.getText().toString().equals(categoryListsBean.getData().get(i).getName())) {
                categoryListsBean.getData().get(i).choosebool = true;
                break;
            }
        }
        muneWindow.setMune(categoryListsBean.getData(), tvTitle);
        muneWindow.setMuneListener(this);
    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_shop;
    }

    @Override
    public void initViews() {
        lvGoods = (XListView) view.findViewById(R.id.lvGoods);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        viewLine = view.findViewById(R.id.viewLine);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        // The header is inflated without a parent and added as a list header. The search and
        // category tiles therefore scroll with the goods and offset item positions in onItemClick.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.shop_header, null);
        rlSearch = (RelativeLayout) headerView.findViewById(R.id.rlSearch);
        rlPpt = (RelativeLayout) headerView.findViewById(R.id.rlPpt);
        rlWord = (RelativeLayout) headerView.findViewById(R.id.rlWord);
        rlExcel = (RelativeLayout) headerView.findViewById(R.id.rlExcel);
        rlInvite = (RelativeLayout) headerView.findViewById(R.id.rlInvite);
        llShopHeader = (LinearLayout) headerView.findViewById(R.id.llShopHeader);
        muneWindow = new MuneWindow(getActivity());
        lvGoods.addHeaderView(headerView);
    }

    @Override
    public void initDatas() {
        listGoods = new ArrayList<>();
        setAdapter();
        // Loads the first goods page and the categories together. The shortcut tiles and the title
        // menu stay inactive until the category response arrives.
        getGoodsNo();
    }

    private void setAdapter() {
        // A new adapter is built on each call because the PPT flag is only set at construction.
        // That is why dataBack calls this when the category changes.
        goodsAdapter = null;
        goodsAdapter = new GoodsAdapter(listGoods);
        if (categoryId == 9) {
            goodsAdapter.setIsPPT(true);
        }
        lvGoods.setAdapter(goodsAdapter);
    }

    /**
     * Used for pull-to-refresh and load-more. Unlike getGoodsNo, it sends only the goods search,
     * with loading mode 0, and does not refetch categories.
     */
    private void getGoods() {
        params = new HashMap<>();
        params.put("appkey", Contact.baseBean.getData().getAppKey());
        params.put("order", order);
        if (categoryId > 0) {
            params.put("categoryId", "" + categoryId);
        }
        if (type > 0) {
            params.put("type", "" + type);
        }
        params.put("page", "" + page);
        Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
        sendParams(call, 0);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        lvGoods.setPullLoadEnable(true);
        lvGoods.setXListViewListener(this);
        lvGoods.setOnItemClickListener(this);
        tvTitle.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        rlPpt.setOnClickListener(this);
        rlWord.setOnClickListener(this);
        rlExcel.setOnClickListener(this);
        rlInvite.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitle:
                // The dropdown is anchored under viewLine. A choice made in it is reported back
                // through dataBack.
                muneWindow.show(viewLine);
                break;
            case R.id.rlSearch:
                Jump(SearchActivity.class);
                break;
            case R.id.ivSearch:
                Jump(SearchActivity.class);
                break;
            case R.id.rlPpt:
                // Each tile looks up its category by name. If categories are not loaded yet or no
                // name matches, the click does nothing.
                category = getCategory("PPT");
                if (category != null) {
                    intent = new Intent(getActivity(), GoodsListsActivity.class);
                    intent.putExtra("category", category);
                    Jump(intent);
                }
                break;
            case R.id.rlWord:
                category = getCategory("WORD");
                if (category != null) {
                    intent = new Intent(getActivity(), GoodsListsActivity.class);
                    intent.putExtra("category", category);
                    Jump(intent);
                }
                break;
            case R.id.rlExcel:
                category = getCategory("EXCEL");
                if (category != null) {
                    intent = new Intent(getActivity(), GoodsListsActivity.class);
                    intent.putExtra("category", category);
                    Jump(intent);
                }
                break;
            case R.id.rlInvite:
                category = getCategory("海报");
                if (category != null) {
                    intent = new Intent(getActivity(), GoodsListsActivity.class);
                    intent.putExtra("category", category);
                    Jump(intent);
                }
                break;
        }
    }

    private CategoryBean category;

    /**
     * Matches on the uppercased category name containing the tag, so "Word Templates" matches
     * "WORD". The first match in list order wins, and the "海报" tag is unaffected by uppercasing.
     */
    private CategoryBean getCategory(String tag) {
        CategoryBean bean = null;
        if (categoryListsBean == null || categoryListsBean.getData() == null) {
            return bean;
        }
        int len = categoryListsBean.getData().size();
        for (int i = 0; i < len; i++) {
            if (categoryListsBean.getData().get(i).getName().toUpperCase().indexOf(tag) > -1) {
                bean = categoryListsBean.getData().get(i);
                break;
            }
        }
        return bean;
    }

    @Override
    public void onRefresh() {
        // The delay goes through the same handler that processes responses. page is reset only
        // when the runnable fires, 300 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getGoods();
            }
        }, 300);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getGoods();
            }
        }, 300);
    }

    /**
     * Toggles the floating search icon once the first visible item is 1. It uses two thresholds so
     * the icon does not flicker. For a screen height of 1920 it appears when the scroll exceeds
     * about 408.5 and hides at or below about 304.8; between those values it keeps its current
     * state.
     */
    @Override
    public void onScroll(int item, int ScrollY) {
        if (item == 1) {
            if (ScrollY > (BaseApplication.height / 4.7)) {
                ivSearch.setVisibility(View.VISIBLE);
            } else {
                if (ScrollY <= (BaseApplication.height / 6.3)) {
                    ivSearch.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // the first two positions belong to the list's header views
        if (position >= 2) {
            intent = new Intent(getActivity(), GoodsDetailsActivity.class);
            // Position 2 maps to listGoods index 0.
            intent.putExtra("goodsId", listGoods.get(position - 2).getId());
            Jump(intent);
        }
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A GoodsSearchBean body becomes message 1 and a CategoryListsBean becomes 2. Any other
        // body keeps what at 0 and is ignored.
        msg = new Message();
        if (response.body() instanceof GoodsSearchBean) {
            msg.what = 1;
        } else if (response.body() instanceof CategoryListsBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    // Page 1 replaces the list and re-enables load-more, which a previous short or
                    // failed page may have turned off.
                    if (page == 1) {
                        listGoods.clear();
                        goodsAdapter.notifyDataSetChanged();
                        lvGoods.setPullLoadEnable(true);
                        lvGoods.stopRefresh();
                    }
                    goodsSearchBean = (GoodsSearchBean) msg.obj;
                    if (goodsSearchBean != null) {
                        if (goodsSearchBean.getCode() == 1) {
                            // a page shorter than 20 items is the last one
                            if (goodsSearchBean.getData() == null || goodsSearchBean.getData().size() < 20) {
                                lvGoods.setPullLoadEnable(false);
                            }
                            if (goodsSearchBean.getData() != null) {
                                listGoods.addAll(goodsSearchBean.getData());
                                goodsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failed code or a null body turns off load-more, so the user cannot
                            // keep paging after an error.
                            lvGoods.setPullLoadEnable(false);
                        }
                    } else {
                        lvGoods.setPullLoadEnable(false);
                    }
                    lvGoods.stopLoadMore();
                    break;
                case 2:
                    // The stored bean is replaced on every category response, even an unsuccessful
                    // one. Only a successful one rebuilds the menu.
                    categoryListsBean = (CategoryListsBean) msg.obj;
                    if (categoryListsBean != null) {
                        if (categoryListsBean.getCode() == 1) {
                            setCategory();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void Refresh() {
        // Reloads from page 1 and also refetches categories, keeping the current category filter.
        page = 1;
        getGoodsNo();
    }


    private void getGoodsNo() {
        params = new HashMap<>();
        params.put("appkey", Contact.baseBean.getData().getAppKey());
        params.put("order", order);
        if (categoryId > 0) {
            params.put("categoryId", "" + categoryId);
        }
        if (type > 0) {
            params.put("type", "" + type);
        }
        params.put("page", "" + page);
        Call<GoodsSearchBean> call = apiAskService.goodsSearch(params);
        // The goods search is sent with loading mode 2 and the category request with 0. Their
        // responses can arrive in either order, because the handler tells them apart by body type.
        sendParams(call, 2);

        Call<CategoryListsBean> callcate = apiAskService.categoryLists(Contact.baseBean.getData().getAppKey());
        sendParams(callcate, 0);
    }

    @Override
    public void onHeaderRight() {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void dataBack(int id) {
        switch (id) {
            case R.id.tvTitle:
                // Reads the menu index stored in tvTitle's tag. The category list must already be
                // loaded, since the menu only exists after setCategory.
                int pos = (int) tvTitle.getTag();
                // Reselecting the current category is a no-op. Only a different id resets paging,
                // rebuilds the adapter and reloads goods and categories.
                if (categoryId != categoryListsBean.getData().get(pos).getId()) {
                    categoryId = categoryListsBean.getData().get(pos).getId();
                    page = 1;
                    setAdapter();
                    getGoodsNo();
                }
                break;
        }
    }
}

/*
 * Shows the child categories of one parent category in a grid, and a tap opens a goods list for
 * the chosen child. The parent is found by matching the "tag" argument against the names in
 * SearchActivity's static category list. initDatas then requests the children from the API, and
 * onSuccess wraps the response body in a Message for the handler. The handler sets the grid
 * adapter when the code is 1 and the data is non-null, and onItemClick reads the same cached bean
 * to build the next screen's extras.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.cytara.activity.GoodsListsActivity;
import cn.cytara.activity.SearchActivity;
import cn.cytara.adapter.SearchCategoryAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CategoryChildListsBean;
import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import java.io.Serializable;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private GridView gvCategorys;

    private String tag;
    private Message msg;
    /**
     * Stays 0 when no category name matches the tag, and in that case no request is sent.
     */
    private int parent_id;//父类ID

    /**
     * onItemClick reads positions from this bean, so taps index into the same list the grid
     * adapter was built from.
     */
    private CategoryChildListsBean categoryChildListsBean;//分类数据缓存
    private SearchCategoryAdapter searchCategoryAdapter;//适配器

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the fragment,
     * so handleMessage runs there and may touch gvCategorys.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // what is 1 only for a CategoryChildListsBean body. Any other body arrives with
                // what 0 and falls through the switch.
                case 1:
                    categoryChildListsBean = (CategoryChildListsBean)msg.obj;
                    if(categoryChildListsBean != null && categoryChildListsBean.getCode() == 1){
                        if(categoryChildListsBean.getData() != null){
                            searchCategoryAdapter = new SearchCategoryAdapter(categoryChildListsBean.getData());
                            gvCategorys.setAdapter(searchCategoryAdapter);
                        }

                    }

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_category;
    }

    @Override
    public void initViews() {
        gvCategorys = (GridView)view.findViewById(R.id.gvCategorys);
    }

    @Override
    public void initDatas() {
        // Precondition: the fragment is created with an arguments Bundle that holds a "tag"
        // string, which getCategoryId compares against category names.
        tag = getArguments().getString("tag");
        parent_id = getCategoryId();
        Log.e("tag=>",tag+"--"+parent_id);
        // Only a positive id sends the child-category request. A result of 0 from getCategoryId
        // leaves the grid empty.
        if(parent_id > 0){
            Call<CategoryChildListsBean> call = apiAskService.categoryChildLists(Contact.baseBean.getData().getAppKey(),parent_id);
            sendParams(call,2);
        }


    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        gvCategorys.setOnItemClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Scans the static list in order and returns the id of the first entry whose name equals tag.
     * For example, if entry 2 is named like the tag, its id is returned. It returns 0 when the
     * list is null or no name matches.
     */
    private int getCategoryId(){
        if(SearchActivity.categoryListsBean != null){
            for (int i = 0; i < SearchActivity.categoryListsBean.getData().size(); i++) {
                if(tag.equals(SearchActivity.categoryListsBean.getData().get(i).getName())){
                    return SearchActivity.categoryListsBean.getData().get(i).getId();
                }
            }
        }

        return 0;
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // A new Message starts with what = 0, so only a CategoryChildListsBean body gets case 1.
        if(response.body() instanceof CategoryChildListsBean){
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent(getActivity(), GoodsListsActivity.class);
        // position indexes directly into the child list; the cast allows the entry to be passed as
        // a Serializable extra.
        intent.putExtra("category",(Serializable) categoryChildListsBean.getData().get(position));
        intent.putExtra("parent_id",parent_id);
        Jump(intent);
    }
}

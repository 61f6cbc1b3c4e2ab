/*
 * Lists the products of one album in a ListView through AlbumAdapter, which is built with this
 * activity as its listener. setDatas and Refresh both request the album details for the id extra.
 * onSuccess passes the body to a handler, which sets the title and refills the product list the
 * adapter was built on.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selredex.activity.R;
import com.selredex.activity.adapter.AlbumAdapter;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.activity.BaseActivity;
import com.telririx.bklib.bean.AlbumDetailsBean;
import com.telririx.bklib.bean.ProductBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * 专辑详情：专辑 "id" 的模板，每行两个。
 */
public class AlbumActivity extends BaseActivity implements OnRecyclerViewListener {
    /**
     * Message code for an AlbumDetailsBean body. Other bodies keep what at 0 and are dropped.
     */
    private static final int ALBUMDETAILS = 2001;
    private RelativeLayout rlBack;
    private TextView tvTitle;
    private ListView lvProducts;
    private AlbumAdapter albumAdapter;
    private List<ProductBean> listProducts;
    private AlbumDetailsBean albumDetailsBean;
    private Message msg;
    private int id;

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case ALBUMDETAILS:
                    albumDetailsBean = (AlbumDetailsBean) msg.obj;
                    // Only a success code with data updates the screen, so a failed response
                    // leaves the previous title and items in place.
                    if (albumDetailsBean != null && albumDetailsBean.getStateCode() == 0 && albumDetailsBean.getData() != null) {
                        tvTitle.setText(albumDetailsBean.getData().getName());
                        // The list is refilled in place rather than replaced, since the adapter
                        // was built on this list object. A null product list leaves the album
                        // empty.
                        listProducts.clear();
                        if (albumDetailsBean.getData().getData() != null) {
                            listProducts.addAll(albumDetailsBean.getData().getData());
                        }
                        albumAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_album);
    }

    @Override
    public void initViews() {
        rlBack = findViewById(R.id.rlBack);
        tvTitle = findViewById(R.id.tvTitle);
        lvProducts = findViewById(R.id.lvProducts);
    }

    @Override
    public void initDatas() {
        // A missing extra gives id 0, which is still sent.
        id = getIntent().getIntExtra("id", 0);
        listProducts = new ArrayList<>();
        albumAdapter = new AlbumAdapter(listProducts, this);
        lvProducts.setAdapter(albumAdapter);
    }

    @Override
    public void setDatas() {
        // Requests with flag 2, the same flag Refresh uses.
        getAlbumDetails(2);
    }

    private void getAlbumDetails(int type) {
        params = new HashMap<>();
        // The id is sent as a string parameter.
        params.put("id", "" + id);
        sendParams(apiAskService.getAlbumDetails(params), type);
    }

    @Override
    public void setListener() {
        rlBack.setOnClickListener(this);
    }

    @Override
    public void Refresh() {
        getAlbumDetails(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlBack) {
            finish();
        }
    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        // The base handler runs first, then the body goes to the handler.
        super.onSuccess(response, flag, object);
        msg = new Message();
        if (response.body() instanceof AlbumDetailsBean) {
            msg.what = ALBUMDETAILS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int type, Object object) {
        // Only type 5 opens product details, passing the product id as the "id" extra; a null
        // object is ignored.
        if (type == 5) {
            ProductBean productBean = (ProductBean) object;
            if (productBean != null) {
                intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("id", productBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int type, Object object) {

    }
}

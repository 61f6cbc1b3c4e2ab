/*
 * Shows a paged, pull-to-refresh list of recommended chapters and opens a chapter's details on
 * tap. Every fetch builds a map with the app key when known, the page number and recommend=1, and
 * passes a chapterLists call to sendParams. onSuccess forwards the reply body to the handler,
 * which empties the list on page 1, appends the new entries and tells the XRefreshView whether
 * another page exists. The page field is the shared state: pull-down resets it to 1 and pull-up
 * raises it.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.cytara.activity.ChapterDetailsActivity;
import cn.cytara.adapter.ChapterAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.ChapterBean;
import cn.cytara.bean.ChapterListsBean;
import cn.cytara.listener.OnRecyclerViewItemClickListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.FooterView;
import cn.cytara.view.HeaderLoadingView;

import com.andview.refreshview.XRefreshView;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SkillFragment extends BaseFragment implements OnRecyclerViewItemClickListener {
    private XRefreshView xrSkills;
    private RecyclerView rvSkills;

    /**
     * One-based page sent with each request; the handler treats page 1 as a reload that replaces
     * the list.
     */
    private int page = 1;


    private LinearLayoutManager layoutManager;
    private ChapterListsBean chapterListsBean;
    private List<ChapterBean> listChapters;
    private ChapterAdapter chapterAdapter;

    private Message msg;

    /**
     * Built without a Looper argument, so replies are handled on the thread that created the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reload removes the old entries and re-enables load-more, since the new
                    // first page may be full again.
                    if (page == 1) {

                        listChapters.clear();
                        chapterAdapter.notifyDataSetChanged();
                        xrSkills.setLoadComplete(false);
                        xrSkills.stopRefresh();
                    }
                    chapterListsBean = (ChapterListsBean) msg.obj;
                    if (chapterListsBean != null && chapterListsBean.getCode() == 1) {

                        // Fewer than 20 entries marks the last page. For example, page 1 with 20
                        // entries keeps load-more on, while page 2 with 7 leaves 27 entries and
                        // turns it off.
                        if (chapterListsBean.getData() == null || chapterListsBean.getData().size() < 20) {
                            xrSkills.setLoadComplete(true);
                        }
                        if (chapterListsBean.getData() != null) {
                            listChapters.addAll(chapterListsBean.getData());
                            chapterAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A null body or a code other than 1 also counts as the last page.
                        xrSkills.setLoadComplete(true);
                    }
                    // Runs on every chapter reply so the footer leaves its loading state even when
                    // nothing was added.
                    xrSkills.stopLoadMore();

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void onHeaderRight() {

    }

    @Override
    public void setContentView() {
        layout = R.layout.fragment_skill;
    }

    @Override
    public void initViews() {
        xrSkills = view.findViewById(R.id.xrSkills);
        rvSkills = view.findViewById(R.id.rvSkills);
    }

    @Override
    public void initDatas() {
        xrSkills.setPullLoadEnable(true);
        xrSkills.setPinnedTime(100);
        xrSkills.setMoveForHorizontal(true);
        layoutManager = new LinearLayoutManager(getActivity());
        rvSkills.setLayoutManager(layoutManager);

        HeaderLoadingView header = new HeaderLoadingView(getActivity());
        xrSkills.setCustomHeaderView(header);
        listChapters = new ArrayList<>();
        params = new HashMap<>();
        if (Contact.baseBean != null) {
            params.put("appkey", Contact.baseBean.getData().getAppKey());
        }
        params.put("page", page + "");
        params.put("recommend", "1");
        Call<ChapterListsBean> call = apiAskService.chapterLists(params);
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {

        // The adapter receives listChapters itself, which the handler fills before calling
        // notifyDataSetChanged, and this fragment as click listener.
        chapterAdapter = new ChapterAdapter(this, listChapters, getActivity());
        rvSkills.setAdapter(chapterAdapter);
        chapterAdapter.setCustomLoadMoreView(new FooterView(getActivity()));

    }

    /**
     * Same request as initDatas, but with loading value 0 instead of 2; it reads page, so callers
     * set page first.
     */
    private void getChapters() {
        params = new HashMap<>();
        if (Contact.baseBean != null) {
            params.put("appkey", Contact.baseBean.getData().getAppKey());
        }
        params.put("page", page + "");
        params.put("recommend", "1");
        Call<ChapterListsBean> call = apiAskService.chapterLists(params);
        sendParams(call, 0);
    }
    @Override
    public void setListener() {
        xrSkills.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // After 500 ms page goes back to 1, so the reply replaces the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getChapters();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request, so the first pull-up after page 1 asks for
                        // page 2.
                        page++;
                        getChapters();

                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    /**
     * Requests the current page again with loading value 2 without changing page: on page 1 the
     * list is replaced, otherwise the reply is appended.
     */
    @Override
    public void Refresh() {
        params = new HashMap<>();
        if (Contact.baseBean != null) {
            params.put("appkey", Contact.baseBean.getData().getAppKey());
        }
        params.put("page", page + "");
        params.put("recommend", "1");
        Call<ChapterListsBean> call = apiAskService.chapterLists(params);
        sendParams(call, 2);
    }

    @Override
    public void OnItemClick(View view, int position) {
        intent = new Intent(getActivity(), ChapterDetailsActivity.class);
        // position indexes listChapters, the list the adapter shows; the id goes out as the
        // chapterId extra.
        intent.putExtra("chapterId", listChapters.get(position).getId());
        Jump(intent);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Creates a new Message per reply, because a sent Message belongs to the queue until
        // handled. what stays 0 for any other body type, and the handler skips those.
        msg = new Message();
        if (response.body() instanceof ChapterListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();

        handler.sendMessage(msg);
    }
}

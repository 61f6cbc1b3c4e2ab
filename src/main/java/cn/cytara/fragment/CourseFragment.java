/*
 * Pages through a course list in a RecyclerView wrapped by an XRefreshView, where load-more is on
 * and pull-down refresh is off. initDatas sets up the views and adapter and requests page 1. A
 * load-more gesture increments page after 500 ms and fetches again. onSuccess forwards the
 * response body to the handler, which appends the courses, turns load-more off when fewer than 10
 * arrive or the code is not 1, and notifies the adapter. The page field is shared by the first
 * request, the listener callbacks and Refresh, and a tapped row opens CourcePlayActivity with that
 * course's id.
 */
package cn.cytara.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import cn.cytara.activity.CourcePlayActivity;
import cn.cytara.adapter.CourseAdapter;
import cn.cytara.base.fragment.BaseFragment;
import cn.cytara.bean.CourseListsBean;
import cn.cytara.listener.OnRecyclerViewItemClickListener;
import cn.cytara.utils.Contact;
import cn.cytara.view.FooterView;
import cn.cytara.view.HeaderLoadingView;

import com.andview.refreshview.XRefreshView;
import com.selredex.activity.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CourseFragment extends BaseFragment implements OnRecyclerViewItemClickListener{


    private XRefreshView xrCourses;
    private RecyclerView rvCourses;
    private LinearLayoutManager layoutManager;

    private CourseListsBean courseListsBean;
    /**
     * Rows shown by courseAdapter. The handler appends to this list and then calls
     * notifyDataSetChanged.
     */
    private List<CourseListsBean.DataBean> listCourses;
    private CourseAdapter courseAdapter;//视频教程适配器

    private Message msg;
    /**
     * 1-based page number sent to courseLists. Load-more increments it and onRefresh resets it to
     * 1.
     */
    private int page = 1;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The custom footer is installed when the page-1 response arrives, before any
                    // rows are added.
                    if(page == 1){
                        courseAdapter.setCustomLoadMoreView(new FooterView(getActivity()));
                    }
                    courseListsBean = (CourseListsBean)msg.obj;
                    if(courseListsBean != null && courseListsBean.getCode() == 1){
                        // 10 is the page-size threshold. A page of 7 items means there is no
                        // further page, so load-more is turned off; exactly 10 items keeps it on.
                        if(courseListsBean.getData() == null || courseListsBean.getData().size() < 10){
                            xrCourses.setPullLoadEnable(false);
                        }

                        if(courseListsBean.getData() != null){
                            // New items are appended after the existing rows; nothing in this
                            // handler clears the list.
                            listCourses.addAll(courseListsBean.getData());
                        }

                    }else{
                        // A null body or a code other than 1 also stops further load-more
                        // requests.
                        xrCourses.setPullLoadEnable(false);
                    }
                    // Ends the footer's loading state whatever the response was, and the notify
                    // then redraws the list.
                    xrCourses.stopLoadMore();
                    courseAdapter.notifyDataSetChanged();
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
        layout = R.layout.fragment_course;
    }

    @Override
    public void initViews() {
        rvCourses = (RecyclerView)view.findViewById(R.id.rvCourses);
        xrCourses = (XRefreshView)view.findViewById(R.id.xrCourses);
    }

    @Override
    public void initDatas() {
        xrCourses.setPullLoadEnable(true);//设置可以加载更多
        xrCourses.setPinnedTime(100);//设置头部回弹时间
        xrCourses.setMoveForHorizontal(true);//支持横向滑动
        layoutManager = new LinearLayoutManager(getActivity());
        rvCourses.setLayoutManager(layoutManager);//设置布局管理器

        HeaderLoadingView header = new HeaderLoadingView(getActivity());
        xrCourses.setCustomHeaderView(header);

        // With pull-down off, onRefresh is not reached by a pull gesture.
        xrCourses.setPullRefreshEnable(false);//禁止下拉操作
        listCourses = new ArrayList<>();
        courseAdapter = new CourseAdapter(this,listCourses,getActivity());
        rvCourses.setAdapter(courseAdapter);

        // The first fetch runs only when Contact.baseBean is set. getCourses and Refresh read it
        // without this check.
        if(Contact.baseBean != null){
            Call<CourseListsBean> call = apiAskService.courseLists(Contact.baseBean.getData().getAppKey(),page);
            sendParams(call,2);//获取课程列表信息
        }
    }

    @Override
    public void setDatas() {


    }

    private void getCourses(){
        Call<CourseListsBean> call = apiAskService.courseLists(Contact.baseBean.getData().getAppKey(),page);
        sendParams(call,0);//获取课程列表信息
    }

    @Override
    public void setListener() {
        xrCourses.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A new Handler on the callback's thread delays the reload by 500 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getCourses();//刷新课程列表信息
                    }
                }, 500);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // For example, after page 1 has loaded, a load-more gesture requests page
                        // 2.
                        page++;
                        getCourses();//加载课程列表信息
                    }
                }, 500);
            }
        });
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void OnItemClick(View view, int position) {
        intent = new Intent(getActivity(), CourcePlayActivity.class);
        // position indexes listCourses directly, because the list holds no header row.
        intent.putExtra("courseId",listCourses.get(position).getId());
        Jump(intent);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if(response.body() instanceof CourseListsBean){
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Re-requests the current page with the same loading flag, 2, as the first request in
     * initDatas.
     */
    @Override
    public void Refresh() {
        Call<CourseListsBean> call = apiAskService.courseLists(Contact.baseBean.getData().getAppKey(),page);
        sendParams(call,2);//获取课程列表信息
    }
}

/*
 * Shows the server's course list for the course type passed in the "type" extra, and opens a
 * course's details on tap. initDatas reads the type, sets the title, wires an adapter to
 * listCourses and sends the request; Refresh sends it again. onSuccess hands each response body to
 * the handler, which fills listCourses on the handler's looper and tells the adapter.
 */
package com.selredex.activity.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.R;
import com.selredex.activity.adapter.CourseListsAdapter;
import com.selredex.activity.config.ApplyConfig;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.bean.CourseListsBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 课程列表: the courses of one course entry of the apply tab. The "type" extra (12 to 15, ApplyConfig) is the list
 * asked of the server; a course opens CourseDetailsActivity.
 */
public class CourseListsActivity extends BaseTopTitleActivity implements OnRecyclerViewListener {
    /**
     * The message code for a CourseListsBean body; any other body leaves what at 0, and the switch
     * ignores it.
     */
    private final static int COURSELISTS = 2001;

    private RecyclerView recyclerCourses;
    private List<CourseBean> listCourses;
    private CourseListsAdapter courseListsAdapter;
    private CourseListsBean courseListsBean;
    private int type;

    private Message msg;
    /**
     * Created while the activity is constructed, so its messages run on the activity's main
     * looper; the list and adapter changes that start in onSuccess all pass through it.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case COURSELISTS:
                    courseListsBean = (CourseListsBean) msg.obj;
                    // Only a successful answer with data replaces the rows; a null body, a
                    // non-zero state code or null data leaves the shown list as it was.
                    if (courseListsBean != null && courseListsBean.getStateCode() == 0 && courseListsBean.getData() != null) {
                        listCourses.clear();
                        listCourses.addAll(courseListsBean.getData());
                        courseListsAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_course_lists);
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerCourses = findViewById(R.id.recyclerCourses);
    }

    @Override
    public void initDatas() {
        // Without the extra, the list falls back to the PPT courses. Any value other than the
        // Word, Excel or PS constants also gets the PPT title, though the request still sends the
        // value as given.
        type = getIntent().getIntExtra("type", ApplyConfig.PPTCOURSE);
        if (type == ApplyConfig.WORDCOURSE) {
            setTitle(getString(R.string.apply_word_course));
        } else if (type == ApplyConfig.EXCELCOURSE) {
            setTitle(getString(R.string.apply_excel_course));
        } else if (type == ApplyConfig.PSCOURSE) {
            setTitle(getString(R.string.apply_ps_course));
        } else {
            setTitle(getString(R.string.apply_ppt_course));
        }
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerCourses.setLayoutManager(linearLayoutManager);
        listCourses = new ArrayList<>();
        courseListsAdapter = new CourseListsAdapter(this, listCourses, this);
        recyclerCourses.setAdapter(courseListsAdapter);
        // The first request goes out here, once the adapter exists, so setDatas has nothing left
        // to do.
        getCourseLists();
    }

    @Override
    public void setDatas() {

    }

    private void getCourseLists() {
        // The type is passed unchanged to the courseLists call, and 2 is passed through to
        // sendParams.
        sendParams(apiAskService.courseLists(type), 2);
    }

    @Override
    public void Refresh() {
        getCourseLists();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        msg = new Message();
        if (response.body() instanceof CourseListsBean) {
            msg.what = COURSELISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onItemClick(int type, Object object) {
        // CourseListsAdapter reports a course as type 8
        if (type == 8) {
            CourseBean courseBean = (CourseBean) object;
            // Only the course id is put in the intent for CourseDetailsActivity; a null course is
            // skipped.
            if (courseBean != null) {
                intent = new Intent(this, CourseDetailsActivity.class);
                intent.putExtra("id", courseBean.getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onMoreClick(int type, Object object) {

    }
}

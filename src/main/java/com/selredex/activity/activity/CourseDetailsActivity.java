/*
 * Fetches one course by the id extra, in initDatas and again on Refresh. The response body goes
 * through a handler to setCourse, which titles the screen, sets the player's poster and builds the
 * two tab fragments over a pager. Every successful response rebuilds the fragments and the pager
 * adapter. The player is released when the activity pauses, and the back key goes to the player
 * first.
 */
package com.selredex.activity.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.jzvd.JzvdStd;
import com.selredex.activity.R;
import com.selredex.activity.adapter.CoursePagerAdapter;
import com.selredex.activity.data.TabCourseData;
import com.selredex.activity.fragment.CourseInfoFragment;
import com.selredex.activity.fragment.CourseStudyFragment;
import com.selredex.activity.utils.ImgUtils;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.bean.CourseChapterContentsBean;
import com.telririx.bklib.bean.CourseDetailsBean;
import com.telririx.bklib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import cn.jzvd.Jzvd;
import retrofit2.Response;

/**
 * 课程详情: the course of the "id" extra from the server, its video player on top and two tabs over the same
 * course, 简介 (CourseInfoFragment) and 目录 (CourseStudyFragment). A content the study tab lets through plays
 * here (setContents).
 */
public class CourseDetailsActivity extends BaseTopTitleActivity {
    /**
     * Message code for a CourseDetailsBean body. Any other body leaves what at 0 and is ignored.
     */
    private final static int COURSEDETAILS = 2001;

    private JzvdStd jzVideo;
    private TabLayout tabCourse;
    private ViewPager viewPager;
    private CoursePagerAdapter coursePagerAdapter;
    private List<Fragment> listFragments;
    private List<TabCourseData> listTitles;
    private CourseDetailsBean courseDetailsBean;
    private int id;

    private Message msg;
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case COURSEDETAILS:
                    courseDetailsBean = (CourseDetailsBean) msg.obj;
                    // A null body does nothing. A failure code or missing data shows the server
                    // message when there is one, and stays silent otherwise.
                    if (courseDetailsBean != null) {
                        if (courseDetailsBean.getStateCode() == 0 && courseDetailsBean.getData() != null) {
                            setCourse(courseDetailsBean.getData());
                        } else if (!TextUtils.isEmpty(courseDetailsBean.getMsg())) {
                            ToastUtils.show(CourseDetailsActivity.this, courseDetailsBean.getMsg());
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_course_details);
    }

    @Override
    public void initViews() {
        super.initViews();
        jzVideo = findViewById(R.id.jzVideo);
        tabCourse = findViewById(R.id.tabCourse);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    public void initDatas() {
        id = getIntent().getIntExtra("id", 0);
        // The request is sent here, so setDatas has nothing to do.
        getCourseDetails();
    }

    @Override
    public void setDatas() {

    }

    private void getCourseDetails() {
        // Passes flag 2 along; onSuccess dispatches by body type, not by this flag.
        sendParams(apiAskService.getCourseDetails(id), 2);
    }

    private void setCourse(CourseBean courseBean) {
        setTitle(courseBean.getName());
        if (!TextUtils.isEmpty(courseBean.getImgUrl())) {
            // The poster shows the small-image URL that ImgUtils derives. With no image URL, the
            // poster is left as it is.
            Glide.with(this).load(ImgUtils.getSmallImgUrl(this, courseBean.getImgUrl())).into(jzVideo.posterImageView);
        }
        // Fragments and titles are paired by index, so index 0 is 简介 and index 1 is 目录. Both title
        // entries carry the same course bean.
        listFragments = new ArrayList<>();
        listFragments.add(new CourseInfoFragment());
        listFragments.add(new CourseStudyFragment());
        listTitles = new ArrayList<>();
        TabCourseData tabCourseData = new TabCourseData();
        tabCourseData.setTitle("简介");
        tabCourseData.setData(courseBean);
        listTitles.add(tabCourseData);
        tabCourseData = new TabCourseData();
        tabCourseData.setTitle("目录");
        tabCourseData.setData(courseBean);
        listTitles.add(tabCourseData);
        // Each successful response builds a fresh adapter, which replaces the previous pages.
        coursePagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), listFragments, listTitles);
        viewPager.setAdapter(coursePagerAdapter);
        tabCourse.setupWithViewPager(viewPager);
    }

    /**
     * Plays a content of the course: its video goes to the player (CourseStudyFragment calls this once the
     * content passed its login, purchase and VIP checks).
     */
    public void setContents(CourseChapterContentsBean contentsBean) {
        // A null content is ignored, so the player keeps its current content.
        if (contentsBean == null) {
            return;
        }
        // setUp gives the player the content's URL and name, then startVideo starts playback at
        // once.
        jzVideo.setUp(contentsBean.getVideoUrl(), contentsBean.getName());
        jzVideo.startVideo();
    }

    @Override
    public void Refresh() {
        getCourseDetails();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(Response response, int flag, Object object) {
        super.onSuccess(response, flag, object);
        msg = new Message();
        if (response.body() instanceof CourseDetailsBean) {
            msg.what = COURSEDETAILS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player when the activity leaves the foreground, so no video keeps playing
        // behind other screens.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it consumed the back key, the activity stays open;
        // otherwise normal back handling runs.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}

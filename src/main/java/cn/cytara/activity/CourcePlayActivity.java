/*
 * Plays a course's videos and lists its chapters. initDatas sizes the player to a 16:9 box,
 * requests the catalog and starts a DLNA service. The response reaches setCourse through a
 * main-thread Handler, which auto-plays the first chapter, builds the chapter list and fills the
 * lecturer card. Tapping a chapter moves the play mark, switches the video and reports the chapter
 * to the server. Orientation is driven by the player's callbacks and by onConfigurationChanged,
 * which keeps fullbool in step so the back key can leave full screen before leaving the page.
 */
package cn.cytara.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.adapter.CatalogsAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.CommonBean;
import cn.cytara.bean.CourseCatalogsBean;
import cn.cytara.utils.Contact;
import cn.cytara.utils.GlideRoundTransform;

import com.android.tedcoder.wkvideoplayer.dlna.engine.DLNAContainer;
import com.android.tedcoder.wkvideoplayer.dlna.service.DLNAService;
import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.bumptech.glide.Glide;
import com.longtu.base.util.StringUtils;
import com.longtu.base.view.ScrollListView;
import com.selredex.activity.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class CourcePlayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SuperVideoPlayer videoPlayer;
    private ArrayList<Video> videoArrayList;
    private FrameLayout flVideo;
    private RelativeLayout rlTop;
    private ImageView ivAvatar;
    private TextView tvName, tvSign;
    private ScrollListView lvCatalogs;
    private CatalogsAdapter catalogsAdapter;

    /**
     * Wraps a single address as a one-entry video list with one quality labelled 720P and loads
     * it, replacing whatever list was playing. The play overlay is hidden and the player shown
     * first.
     */
    private void Play(String videoUrl) {
        ivPlay.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.setAutoHideController(true);
        Video video = new Video();
        VideoUrl videoUrl1 = new VideoUrl();
        videoUrl1.setFormatName("720P");
        videoUrl1.setFormatUrl(videoUrl);
        ArrayList<VideoUrl> arrayList1 = new ArrayList<VideoUrl>();
        arrayList1.add(videoUrl1);
        video.setVideoUrl(arrayList1);
        videoArrayList = new ArrayList<Video>();
        videoArrayList.add(video);
        videoPlayer.loadMultipleVideo(videoArrayList, 0, 0, 0);
    }

    private ImageView ivPlay;
    private CourseCatalogsBean courseCatalogsBean;
    private int courseId;
    private Message msg;
    /**
     * Bound to the main looper because it is created with the activity; only what == 1 with a
     * non-null bean whose code is 1 reaches setCourse.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    courseCatalogsBean = (CourseCatalogsBean) msg.obj;
                    if (!(courseCatalogsBean == null || courseCatalogsBean.getCode() != 1)) {
                        setCourse();
                    }
                    break;
            }
        }

        ;
    };

    private void setCourse() {
        if (!(courseCatalogsBean.getData() == null)) {
            // With no chapters the player is left alone and no adapter is set, so the list stays
            // empty and cannot be tapped.
            if (!(courseCatalogsBean.getData().getCourseCatalogs() == null) && courseCatalogsBean.getData().getCourseCatalogs().size() > 0) {
                ivPlay.setVisibility(View.GONE);
                Play(courseCatalogsBean.getData().getCourseCatalogs().get(0).getVideoAdrr().trim());
                // The first chapter is marked as playing before the adapter is built, so it starts
                // out highlighted.
                courseCatalogsBean.getData().getCourseCatalogs().get(0).setPlay(true);
                catalogsAdapter = new CatalogsAdapter(courseCatalogsBean.getData().getCourseCatalogs());
                lvCatalogs.setAdapter(catalogsAdapter);
            }
            if (!(courseCatalogsBean.getData().getLecturer() == null)) {
                // Glide shows the default avatar while loading and on failure; an empty URL skips
                // loading and leaves the layout's image.
                if (!StringUtils.isEmpty(courseCatalogsBean.getData().getLecturer().getAvatar())) {
                    Glide.with(this).load(courseCatalogsBean.getData().getLecturer().getAvatar()).placeholder(R.mipmap.ico_defalut_avatar).
                            error(R.mipmap.ico_defalut_avatar).transform(new GlideRoundTransform(this, 100)).into(ivAvatar);
                }
                if (!StringUtils.isEmpty(courseCatalogsBean.getData().getLecturer().getName())) {
                    tvName.setText(courseCatalogsBean.getData().getLecturer().getName());
                }
                if (!StringUtils.isEmpty(courseCatalogsBean.getData().getLecturer().getSign())) {
                    tvSign.setText(courseCatalogsBean.getData().getLecturer().getSign());
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_cource_play);
    }

    @Override
    public void initViews() {
        videoPlayer = (SuperVideoPlayer) findViewById(R.id.videoPlayer);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        flVideo = (FrameLayout) findViewById(R.id.flVideo);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvSign = (TextView) findViewById(R.id.tvSign);
        lvCatalogs = (ScrollListView) findViewById(R.id.lvCatalogs);
    }

    @Override
    public void initDatas() {
        courseId = getIntent().getIntExtra("courseId", 0);
        includeHeader.setTitle("课程学习");
        // Height is nine sixteenths of the screen width; for example, 1080 px wide gives 607.5,
        // which the int cast cuts to 607.
        float mWidth = DensityUtil.getWidthInPx(this);
        float mHeight = 9 * mWidth / 16;
        videoPlayer.getLayoutParams().height = (int) mHeight;
        videoPlayer.getLayoutParams().width = (int) mWidth;
        videoPlayer.setVideoPlayCallback(mVideoPlayCallback);
        Call<CourseCatalogsBean> call = apiAskService.courseCatalogs(Contact.baseBean.getData().getAppKey(), courseId);
        sendParams(call, 2);
        //开始dlna服务
        startDLNAService();
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        lvCatalogs.setOnItemClickListener(this);
    }

    @Override
    public void ResumeDatas() {
        videoPlayer.goOnPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback when the page leaves the foreground; ResumeDatas continues it with
        // goOnPlay.
        videoPlayer.pausePlay(true);
    }

    /**
     * Only acts when landscape was requested, so calling it while already in portrait does
     * nothing; the player is also told to draw its small layout.
     */
    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            // Closing returns the page to its idle state: the play overlay comes back, the player
            // is hidden and the screen goes back to portrait.
            videoPlayer.close();
            ivPlay.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.GONE);
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Toggles by the requested orientation, not the current one, and keeps the player's
            // page type in step: SHRINK for portrait, EXPAND for landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDLNAService();

    }



    private void startDLNAService() {
        // The shared DLNAContainer is cleared before the service starts; stopDLNAService in
        // onDestroy ends the service.
        DLNAContainer.getInstance().clear();
        final Intent intent = new Intent(getApplicationContext(), DLNAService.class);
        startService(intent);
    }

    private void stopDLNAService() {
        final Intent intent = new Intent(getApplicationContext(), DLNAService.class);
        stopService(intent);
    }

    /**
     * True while the landscape layout is shown; set only in onConfigurationChanged and read by
     * onKeyDown.
     */
    private boolean fullbool = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources. Landscape goes full screen, with the
        // player filling the whole display and the top area hidden. Portrait clears the
        // full-screen and no-limits flags, restores the 16:9 box and shows the top area again.
        if (videoPlayer != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();

                float mWidth = DensityUtil.getWidthInPx(this);
                float mHeight = DensityUtil.getHeightInPx(this);
                videoPlayer.getLayoutParams().height = (int) mHeight;
                videoPlayer.getLayoutParams().width = (int) mWidth;
                rlTop.setVisibility(View.GONE);
                fullbool = true;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                final WindowManager.LayoutParams attrs = getWindow()
                        .getAttributes();
                // The full-screen bit is cleared through the window attributes so the other flags
                // are kept.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                float mWidth = DensityUtil.getWidthInPx(this);
                float mHeight = 9 * mWidth / 16;
                rlTop.setVisibility(View.VISIBLE);
                videoPlayer.getLayoutParams().height = (int) mHeight;
                videoPlayer.getLayoutParams().width = (int) mWidth;
                fullbool = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here. In full screen it returns to portrait and
        // keeps the page; otherwise the page closes. Returning false skips super for this event,
        // while repeated back events and all other keys still go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (fullbool) {
                resetPageToPortrait();
            } else {
                this.finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // A body of any other type, a CommonBean for instance, keeps what at 0, so the handler
        // drops it.
        if (response.body() instanceof CourseCatalogsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * The list gets an adapter only in setCourse, so taps arrive only after a catalog with
     * chapters has loaded. The position indexes the chapter list directly because this list has no
     * header.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!(courseCatalogsBean.getData() ==null)&&!(courseCatalogsBean.getData().getCourseCatalogs()==null)){
            int len=courseCatalogsBean.getData().getCourseCatalogs().size();
            // Clears every play mark first so that only the tapped chapter is marked when the
            // adapter redraws.
            for (int i = 0; i <len; i++) {
                courseCatalogsBean.getData().getCourseCatalogs().get(i).setPlay(false);
            }
            courseCatalogsBean.getData().getCourseCatalogs().get(position).setPlay(true);
            catalogsAdapter.notifyDataSetChanged();
            Play(courseCatalogsBean.getData().getCourseCatalogs().get(position).getVideoAdrr().trim());
            // Reports the chosen chapter's id to the server after switching the video.
            Call<CommonBean> call=apiAskService.courseAddCatalogsStu(Contact.baseBean.getData().getAppKey(),courseCatalogsBean.getData().getCourseCatalogs().get(position).getId());
            sendParams(call,0);
        }
    }
}

/*
 * Shows one article. initDatas reads the id from the launching intent and sends a details request.
 * onSuccess posts the response body to a main-thread Handler. setUserInfo then fills a header view
 * above the list and attaches an adapter built from the article's images. The header widgets must
 * be found in initViews before any response is drawn, since setUserInfo writes to them directly.
 */
package cn.cytara.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytara.adapter.ChapterDetailsAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.bean.ChapterDetailsBean;
import cn.cytara.utils.Contact;
import cn.cytara.utils.OptionsUtils;

import com.longtu.base.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selredex.activity.R;

import retrofit2.Call;
import retrofit2.Response;

public class ChapterDetailsActivity extends BaseActivity {
    private ListView lvChapter;
    private ChapterDetailsAdapter chapterDetailsAdapter;
    private View headView;
    private Button btnFollow;
    private TextView tvTitle;
    private TextView tvUserName;
    private TextView tvCreateTime;
    private TextView tvContent;
    private ImageView ivAvatar;
    private int chapterId;
    private ChapterDetailsBean chapterDetailsBean;
    private Message msg;
    /**
     * Created while the activity is constructed, so the no-argument Handler is tied to the main
     * looper and handleMessage can touch views. Only what == 1 is handled, and only when the bean
     * is non-null with code 1; any other code leaves the screen unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    chapterDetailsBean = (ChapterDetailsBean) msg.obj;
                    if (!(chapterDetailsBean == null || chapterDetailsBean.getCode() != 1)) {
                        setUserInfo();
                    }
                    break;
            }
        }

        ;
    };
    private void setUserInfo(){
        // Nothing is drawn, not even the image list, unless both data and its user are present.
        if(!(chapterDetailsBean.getData()==null)&& !(chapterDetailsBean.getData().getUser()==null)){
            // An empty or missing avatar URL falls back to the bundled default image instead of
            // leaving the previous picture.
            if(!StringUtils.isEmpty(chapterDetailsBean.getData().getUser().getAvatar())){
                ImageLoader.getInstance().displayImage(chapterDetailsBean.getData().getUser().getAvatar(),
                        ivAvatar, OptionsUtils.getSimpleOptions(100));
            }else {
                ivAvatar.setImageResource(R.mipmap.ico_defalut_avatar);
            }
            // Empty fields are skipped, so the header keeps whatever text the layout defines for
            // them.
            if(!StringUtils.isEmpty(chapterDetailsBean.getData().getUser().getName())){
                tvUserName.setText(chapterDetailsBean.getData().getUser().getName());
            }
            if(!StringUtils.isEmpty(chapterDetailsBean.getData().getCreateTime())){
                tvCreateTime.setText(chapterDetailsBean.getData().getCreateTime());
            }
            if(!StringUtils.isEmpty(chapterDetailsBean.getData().getTitle())){
                tvTitle.setText(chapterDetailsBean.getData().getTitle());
            }
            if(!StringUtils.isEmpty(chapterDetailsBean.getData().getContent())){
                tvContent.setText(chapterDetailsBean.getData().getContent());
            }
            // A new adapter is made for each response and replaces any earlier one.
            chapterDetailsAdapter = new ChapterDetailsAdapter(chapterDetailsBean.getData().getImages());
            lvChapter.setAdapter(chapterDetailsAdapter);
        }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_chapter_details);
    }

    @Override
    public void initViews() {
        lvChapter= (ListView) findViewById(R.id.lvChapter);
        // Inflated with no parent and added as a list header before any adapter is set, which
        // ListView required before API 19.
        headView= getLayoutInflater().inflate(R.layout.chapter_header, null);
        btnFollow= (Button) headView.findViewById(R.id.btnFollow);
        tvTitle= (TextView) headView.findViewById(R.id.tvTitle);
        tvUserName= (TextView) headView.findViewById(R.id.tvUserName);
        tvCreateTime= (TextView) headView.findViewById(R.id.tvCreateTime);
        tvContent= (TextView) headView.findViewById(R.id.tvContent);
        ivAvatar= (ImageView) headView.findViewById(R.id.ivAvatar);
        lvChapter.addHeaderView(headView);
    }

    @Override
    public void initDatas() {
        // A missing extra yields 0, which is sent in the request as is.
        chapterId=getIntent().getIntExtra("chapterId", 0);
        includeHeader.setTitle("文章详情");
        Call<ChapterDetailsBean> call=apiAskService.chapterDetails(Contact.baseBean.getData().getAppKey(),chapterId);
        sendParams(call, 2);
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onSuccess(Response response, int loading)
    {
        super.onSuccess(response, loading);
        msg = new Message();
        // A body of any other type leaves what at its default 0, so the handler ignores it even
        // though obj is still set.
        if (response.body() instanceof ChapterDetailsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}

/*
 * Lets a member or paying user download a purchased document and then opens the documents screen.
 * A button click records which of two download routes to use, requests storage permissions, and on
 * grant asks the server for a download address. The server reply and every download callback are
 * posted as Messages to one Handler, which starts the chosen route and drives a progress dialog
 * through codes 1 to 4. The isDowning flag stops repeat address requests while one is being
 * handled. The file name built at download time is passed on when the documents screen opens.
 */
package cn.cytara.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.bean.UserDownBean;
import cn.cytara.view.DownProgressDialog;
import cn.cytara.sousuilib.permissions.RxPermissions;

import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.DownloadingListener;
import com.download.library.Extra;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class DocsDownActivity extends BaseActivity {

    /**
     * Read from the launching intent; it only selects which icon and status text initDatas shows.
     */
    private boolean vip = false;
    private String title;
    /**
     * Zero, the default when the intent lacks the extra, means no order id is sent with the
     * address request.
     */
    private int orderId;
    private int goodsId;//商品id

    private ImageView ivIco;
    private TextView tvVipStatus;
    private Button btnDownOne,btnDownTwo;

    /**
     * Shared holder: each producer assigns a fresh Message before sending, so the Handler receives
     * separate objects, but the field itself only keeps the last one built.
     */
    private Message msg;
    /**
     * Chooses the route once the address arrives: 2 means downFileTwo, any other value means
     * downFileOne.
     */
    private int downPass = 1;
    private UserDownBean userDownBean;
    /**
     * Set by both download methods before any file check, and read by goDocs to tell the documents
     * screen which file to show.
     */
    private String fileName;//文件名
    private RxPermissions rxPermissions;

    private DownProgressDialog downProgressDialog;

    /**
     * Set true by the Handler when a usable address arrives. It returns to false when a download
     * starts (code 2), ends or fails (code 4), or the target file already exists; while true,
     * getDownAddr sends nothing.
     */
    private boolean isDowning = false;

    @Override
    public void onClick(View v) {
        // Both buttons run the same flow and differ only in the route recorded before the
        // permission request.
        switch (v.getId()){
            case R.id.btnDownOne:
                downPass = 1;
                setRxPermissions();
                break;
            case R.id.btnDownTwo:
                downPass = 2;
                setRxPermissions();
                break;
        }
    }

    /**
     * 申请读写文件权限
     */
    private void setRxPermissions() {
        // The single Boolean emitted is true only when both read and write storage are granted,
        // and only then is the address requested.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean grant) {
                        if (grant) {
                            //文件读写权限已允许

                            //获取下载地址
                            getDownAddr();
                        } else {
                            //文件读写权限已被禁止
                            ToastUtils.show(DocsDownActivity.this, "文件读写权限已被禁止！");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 获取下载地址
     */
    private void getDownAddr() {
        // Stops a second request while an earlier address response is still being turned into a
        // download.
        if (isDowning){
            return;
        }
        params = new HashMap<>();
        params.put("goodsId","" + goodsId);
        // An order id of 0 or below is left out, so only goodsId is sent.
        if (orderId > 0){
            params.put("orderId","" + orderId);
        }
        // onSuccess does not read this tag; it dispatches on the body type instead.
        sendParams(apiAskService.userDown(params),1);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_docs_down);
    }

    @Override
    public void initViews() {

        ivIco = (ImageView) findViewById(R.id.ivIco);
        tvVipStatus = (TextView) findViewById(R.id.tvVipStatus);
        btnDownOne = (Button) findViewById(R.id.btnDownOne);
        btnDownTwo = (Button) findViewById(R.id.btnDownTwo);
    }

    @Override
    public void initDatas() {

        title = getIntent().getStringExtra("title");
        vip = getIntent().getBooleanExtra("vip",false);
        orderId = getIntent().getIntExtra("orderId",0);
        goodsId = getIntent().getIntExtra("goodsId",0);
        if (!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        if (vip){
            ivIco.setImageResource(R.mipmap.ico_vip_down);
            tvVipStatus.setText("会员用户");
        }else {
            ivIco.setImageResource(R.mipmap.ico_pay_success);
            tvVipStatus.setText("支付成功");
        }
    }

    @Override
    public void setDatas() {
        // The permission helper is used by setRxPermissions and the dialog by the Handler's
        // progress cases, so both must exist before any button click.
        rxPermissions = new RxPermissions(this);

        downProgressDialog = new DownProgressDialog(this);
    }

    @Override
    public void setListener() {

        btnDownOne.setOnClickListener(this);
        btnDownTwo.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int tag) {
        // Only a UserDownBean body gets what=1. Any other body keeps what at 0, which no Handler
        // case matches, so it is ignored.
        super.onSuccess(response, tag);
        msg = new Message();
        if (response.body() instanceof UserDownBean){
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * 下载文件 方案二
     * @param downUrl
     */
    private void downFileTwo(String downUrl){

        // Name = response title, or a fixed fallback when the title is empty, plus a fixed suffix
        // plus the URL text from its last dot. For example, title "Report" and a URL ending
        // "/a.pdf" give "Report" + suffix + ".pdf". The whole string then passes through
        // toFileName.
        fileName = toFileName((!StringUtils.isEmpty(userDownBean.getData().getTitle()) ? userDownBean.getData().getTitle() : "示例网") + "(www.docs-site.example)"
                + downUrl.substring(downUrl.lastIndexOf(".")));
        String filePath = Environment.getExternalStorageDirectory() + "/示例/" + fileName;
        // From API 29 the file goes under doc in the app-specific external directory instead of a
        // folder at the root of shared storage.
        if (Build.VERSION.SDK_INT>=29){
            filePath = getExternalFilesDir(null) + "/doc/" + fileName;
        }

        final File fileT = new File(filePath);
        // An existing file counts as already downloaded: no network work is done and the documents
        // screen opens at once.
        if (fileT.exists()) {
            //文件已存在
            isDowning = false;
            goDocs();
            return;
        }

        final String finalFilePath = filePath;
        // Downloads into a temporary folder first; onResult moves the file to finalFilePath only
        // if its size matches the reported content length.
        DownloadImpl.getInstance()
                .with(getApplicationContext())
                .target(new File(getExternalFilesDir(null) + "/temdoc/")) //临时目录
                .setUniquePath(false)
                .setForceDownload(true) //是否强制下载
                .setRetry(4)
                .setBlockMaxTime(60000)
                .setConnectTimeOut(10000)
                .setDownloadTimeOut(Long.MAX_VALUE)
                .setOpenBreakPointDownload(true)
                .setParallelDownload(true)
                .quickProgress()
                .url(downUrl)
                .enqueue(new DownloadListenerAdapter() {
                    @Override
                    public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                        super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);

                        //显示进度框并设置 开始下载
                        msg = new Message();
                        msg.what = 2;
                        // Cast to int because Handler case 2 casts obj to Integer for the dialog's
                        // maximum.
                        msg.obj = (int) contentLength;
                        handler.sendMessage(msg);
                    }

                    @DownloadingListener.MainThread
                    @Override
                    public void onProgress(String url, long downloaded, long length, long usedTime) {
                        super.onProgress(url, downloaded, length, usedTime);
                        try {
                            //更新进度
                            msg = new Message();
                            msg.what = 3;
                            Map<String,Integer> m = new HashMap<>();
                            // Downloaded and total bytes go into a map under fixed keys that
                            // Handler case 3 looks up.
                            m.put("progress",(int)downloaded);
                            m.put("total",(int)length);
                            msg.obj = m;
                            handler.sendMessage(msg);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                        //下载完成
                        handler.sendEmptyMessage(4);

                        File file2 = new File(path.getPath());
                        long length2 = file2.length();
                        // Example: a 2048-byte temp file with a content length of 2048 is copied
                        // to the final path, the temp copy is removed and the documents screen
                        // opens. Any mismatch deletes the temp file and shows a retry toast.
                        if (length2 == extra.getContentLength()){
                            FileUtils.copyFile(path.getPath(),finalFilePath);
                            FileUtils.deleteFile(path.getPath());

                            //跳转到我的文档
                            goDocs();

                        }else {
                            FileUtils.deleteFile(path.getPath());
                            ToastUtils.show(DocsDownActivity.this, "错误异常，请重试");
                        }
                        return super.onResult(throwable, path, url, extra);
                    }
                });
    }

    /**
     * 下载文件 方案一
     * @param downUrl
     */
    private void downFileOne(String downUrl){

        fileName = toFileName((!StringUtils.isEmpty(userDownBean.getData().getTitle()) ? userDownBean.getData().getTitle() : "示例网") + "(www.docs-site.example)"
                + downUrl.substring(downUrl.lastIndexOf(".")));
        String filePath = Environment.getExternalStorageDirectory() + "/示例/" + fileName;
        if (Build.VERSION.SDK_INT>=29){
            filePath = getExternalFilesDir(null) + "/doc/" + fileName;
        }

        // Writes straight to filePath with no existing-file check and no size comparison. Its
        // callbacks feed the same Handler codes as the other route.
        FileDownloader.getImpl().create(downUrl)
                .setPath(filePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        //显示进度框并设置 开始下载
                        msg = new Message();
                        msg.what = 2;
                        // totalBytes is already an int here, so it needs no cast, unlike the other
                        // route.
                        msg.obj = totalBytes;
                        handler.sendMessage(msg);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        //更新进度
                        msg = new Message();
                        msg.what = 3;
                        Map<String,Integer> m = new HashMap<>();
                        m.put("progress",soFarBytes);
                        m.put("total",totalBytes);
                        msg.obj = m;
                        handler.sendMessage(msg);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        //下载完成
                        handler.sendEmptyMessage(4);

                        //跳转到我的文档
                        goDocs();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        //下载失败
                        handler.sendEmptyMessage(4);

                        ToastUtils.show(DocsDownActivity.this, "错误异常，请重试");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }

    /**
     * 将名称中的路径分隔符替换为下划线，使其只作为单个文件名
     */
    private static String toFileName(String name) {
        // Slash, backslash and NUL become underscores, so "a/b\c" turns into "a_b_c" and a title
        // can't add directory levels to the path.
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * 跳转到我的文档
     */
    private void goDocs() {

        intent = new Intent(DocsDownActivity.this, MyDocsActivity.class);
        // Passes only the name, not the full path; the documents screen gets nothing that says
        // which directory was used.
        intent.putExtra("fileName",fileName);
        Jump(intent);
    }

    /**
     * With no Looper argument, the Handler binds to the thread that builds the activity, the main
     * thread. Callbacks from download threads therefore update the dialog and state on that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 1: //获取下载地址接口回调
                    // A null body does nothing. A stateCode of 0 with a non-empty address starts
                    // the route chosen by downPass. A non-zero stateCode shows the server message.
                    // A zero code with no address does nothing.
                    userDownBean = (UserDownBean) msg.obj;
                    if (userDownBean != null){
                        if (userDownBean.getStateCode() == 0) {
                            if (userDownBean.getData() != null && !StringUtils.isEmpty(userDownBean.getData().getDownAddr())){
                                isDowning = true;
                                if (downPass == 2) {
                                    downFileTwo(userDownBean.getData().getDownAddr());
                                }else {
                                    //通用方法
                                    downFileOne(userDownBean.getData().getDownAddr());
                                }

                            }
                        } else {
                            ToastUtils.show(DocsDownActivity.this, userDownBean.getMsg());
                        }
                    }

                    break;
                case 2://显示进度框并设置 开始下载
                    try {
                        if (downProgressDialog != null && !downProgressDialog.isShowing()){
                            downProgressDialog.show();
                        }
                        // Clearing the flag here lets a new address request go through once the
                        // transfer has started.
                        isDowning = false;
                        // Runs even when the dialog was already showing, so the scale resets to
                        // the new total.
                        downProgressDialog.setMax((Integer) msg.obj);
                    }catch (Exception e){

                    }
                    break;
                case 3://更新进度
                    try {
                        Map<String,Integer> m = (Map<String,Integer>)msg.obj;
                        if (m.containsKey("total")){
                            // The maximum is only raised, never lowered, so a smaller total
                            // reported mid-download doesn't shrink the scale. Example: max 0 and
                            // total 5000 give max 5000.
                            if (downProgressDialog.getMax() < m.get("total")){
                                downProgressDialog.setMax(m.get("total"));
                            }
                        }

                        if (m.containsKey("progress")){
                            downProgressDialog.setProgress(m.get("progress"));
                        }
                    }catch (Exception e){

                    }

                    break;
                case 4://下载完成
                    // Clears the flag on both success and failure so the buttons can start another
                    // request.
                    isDowning = false;
                    if (downProgressDialog != null && downProgressDialog.isShowing()){
                        downProgressDialog.dismiss();
                    }
                    break;
            }

        }
    };
}

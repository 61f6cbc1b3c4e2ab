/*
 * Lists the document files in an app storage folder, lets the user pick one, deletes it after
 * confirmation, or passes its path to ApplyView for sending or editing. setDatas requests storage
 * permission and, only when it is granted, calls setFiles, which builds listFiles and the adapter
 * and may preselect a file whose name contains the "fileName" extra. selectPos is the shared
 * selection: item clicks, auto-selection and deletion each update it together with the adapter's
 * highlighted row and ApplyView's file path. Follow-up UI work goes through handler message codes
 * 1, 2 and 3.
 */
package cn.cytara.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.adapter.DownManagerAdapter;
import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.sousuilib.base.activity.BaseActivity;
import cn.cytara.sousuilib.listener.OnApplyListener;
import cn.cytara.sousuilib.permissions.RxPermissions;
import cn.cytara.utils.OpenUtils;
import cn.cytara.sousuilib.view.ApplyView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.selredex.activity.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe :我的文档
 */
public class MyDocsActivity extends BaseActivity implements OnApplyListener {
    private ApplyView applyView;
    /**
     * files holds the raw directory listing; listFiles is the mutable copy that the adapter shows
     * and that deletion removes from.
     */
    private File[] files;
    private List<File> listFiles;
    private ListView lvDocs;
    private DownManagerAdapter downManagerAdapter;
    private RelativeLayout rlEmpty;
    private Message msg;
    /**
     * -1 means nothing is selected; onClick rejects delete and send while it is negative, and
     * deletion resets it to -1.
     */
    private int selectPos = -1;
    private RxPermissions rxPermissions;
    private String fileName;
    private TextView tvDelete, tvSend;
    /**
     * Message codes: 1 dismisses the loading indicator, 2 deletes the selected file and drops its
     * row, 3 scrolls the list to the selection.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    disMissLoading();
                    break;
                case 2:
                    // The file is deleted on disk first, then the same index is removed from
                    // listFiles, which the adapter was built from, so its row disappears; this
                    // relies on selectPos still pointing at the file the user confirmed.
                    FileUtils.deleteFile(listFiles.get(selectPos).getPath());
                    listFiles.remove(selectPos);
                    // The selection is cleared so another delete or send needs a fresh pick, and
                    // the adapter is given -1 so no row stays highlighted.
                    selectPos = -1;
                    downManagerAdapter.setCurPos(selectPos);
                    if (listFiles.size() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // The delayed scroll can arrive after a delete has cleared the selection, so a
                    // negative index is skipped.
                    if (selectPos >= 0 && lvDocs != null) {
                        lvDocs.setSelection(selectPos);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                if (selectPos < 0) {
                    ToastUtils.show(this, "请选择删除的文件");
                    return;
                }
                goDel();
                break;
            case R.id.tvSend:
                if (selectPos < 0) {
                    ToastUtils.show(this, "请选择文件");
                    return;
                }
                showApply();
                break;
        }
    }

    /**
     * 显示发送
     */
    private void showApply() {
        new XPopup.Builder(this)
                .asCustom(applyView)
                .show();
    }

    /**
     * 删除文档
     */
    private void goDel() {
        new XPopup.Builder(this)
                .asConfirm("删除提醒", "确定要删除此文档吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm button only posts code 2, so the deletion itself runs in the
                        // handler; dismissing the dialog deletes nothing.
                        handler.sendEmptyMessage(2);
                    }
                }).show();
    }

    @Override
    public void setContentView() {
        // On API 18 and above a VM policy from a new builder is installed; any exception is
        // swallowed, so layout inflation below always runs.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            } catch (Exception ex) {
            }
        }
        setContentView(R.layout.activity_my_docs);
    }

    @Override
    public void initViews() {
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvSend = (TextView) findViewById(R.id.tvSend);
        lvDocs = (ListView) findViewById(R.id.lvDocs);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.mydocs));
        rlEmpty.setVisibility(View.GONE);
        // The optional "fileName" extra is a substring searched for in file names once the list
        // loads; null or empty skips auto-selection.
        fileName=getIntent().getStringExtra("fileName");
        applyView=new ApplyView(this);
        applyView.setOnApplyListener(this);
        rxPermissions = new RxPermissions(this);
    }

    @Override
    public void setDatas() {
        // Both storage permissions are requested together and setFiles runs only on a true result;
        // if it is false, listFiles and the adapter stay null and the empty view stays hidden.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            setFiles();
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

    @Override
    public void setListener() {
        tvSend.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        lvDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView position indexes listFiles directly because the adapter is built
                // from that list; passing the path to ApplyView makes a later send or edit act on
                // this file.
                selectPos = position;
                downManagerAdapter.setCurPos(selectPos);
                applyView.setFilePath(listFiles.get(position).getPath());
            }
        });
    }

    /**
     * 获取本地文件
     */
    private void setFiles() {
        listFiles = new ArrayList<>();
        try {
            // Below Android 10 (Q) the folder is a subfolder of the external storage root; on Q
            // and above it is "doc" inside the app-specific external files directory.
            String fold = Environment.getExternalStorageDirectory() + "/示例/";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                fold = getExternalFilesDir(null) + "/doc/";
            }
            File diskFile = new File(fold);
            // listFiles() returns null when the folder is missing or is not a directory; the loop
            // then throws a NullPointerException, which the catch turns into the empty view.
            files = diskFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                listFiles.add(files[i]);
            }
            downManagerAdapter = new DownManagerAdapter(listFiles, this);
            lvDocs.setAdapter(downManagerAdapter);
            if (listFiles.size() == 0) {
                rlEmpty.setVisibility(View.VISIBLE);
            }else if (!StringUtils.isEmpty(fileName)){
                for (int i = 0; i < listFiles.size(); i++) {
                    // Substring match: fileName "report" selects "report_v2.docx"; because of the
                    // break, the first match in listing order wins.
                    if (listFiles.get(i).getName().indexOf(fileName )>=0){
                        downManagerAdapter.setCurPos(i);
                        //自动到选中item
                        handler.sendEmptyMessageDelayed(3,500);
                        // The scroll message runs about 500 ms later and reads selectPos, which is
                        // set here before that happens.
                        selectPos = i;
                        applyView.setFilePath(listFiles.get(i).getPath());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            rlEmpty.setVisibility(View.VISIBLE);
        }finally {
            // The loading indicator is dismissed whether the listing succeeded or threw.
            handler.sendEmptyMessage(1);
        }
    }


    @Override
    public void onEditWps(String filePath) {
        // ApplyView callback before external editing: the confirm button hands the path to
        // OpenUtils.openWps, while the other button opens WebBrowseActivity with a help page
        // instead.
        new XPopup.Builder(MyDocsActivity.this)
                .asConfirm("温馨提示", "您将前往WPS进行编辑，WPS编辑过程中如产生收费，建议您发送电脑编辑，电脑Office完全免费使用！", "观看说明", "前往编辑", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        OpenUtils.openWps(MyDocsActivity.this, filePath);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        intent = new Intent(MyDocsActivity.this, WebBrowseActivity.class);
                        intent.putExtra("url", "http://m.docshelp.example/pages/useexplain/useexplain");
                        Jump(intent);
                    }
                }, false)
                .show();
    }

    @Override
    public void onOpenEdit(String filePath) {
        // Unlike onEditWps, this opens the file through OpenUtils.openEdit without a confirmation
        // dialog.
        OpenUtils.openEdit(this,filePath);
    }
}

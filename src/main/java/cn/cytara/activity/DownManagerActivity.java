/*
 * Lists the files in a download folder on external storage and lets the user pick one to delete or
 * pass on. setFiles reads the folder into listFiles and the adapter. curpos holds the picked
 * index, with -1 meaning none, and both buttons check it first. Deletion goes through
 * DeleteDialog, whose confirm callback removes the file from disk and from the list. On Android
 * 6.0 and later, missing storage permission opens PermissionDialog, and a full grant reloads the
 * folder.
 */
package cn.cytara.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.adapter.DownManagerAdapter;
import cn.cytara.base.activity.BaseActivity;
import cn.cytara.dialog.ApplyDialog;
import cn.cytara.dialog.DeleteDialog;
import cn.cytara.dialog.PermissionDialog;
import cn.cytara.utils.FormatUtils;

import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownManagerActivity extends BaseActivity implements PermissionDialog.PermissionListener, AdapterView.OnItemClickListener, DeleteDialog.FileDeleteListener {
    private final static int REQUEST_PERMISSION=0;
    private ListView lvDowns;
    private PackageManager pkgManager;
    private boolean sdCardWritePermission;
    private boolean sdCardReadPermission;
    private PermissionDialog permissionDialog;
    private DownManagerAdapter downManagerAdapter;
    private List<File> listFiles;
    private File[] files;
    private TextView tvDelete, tvSend;
    private DeleteDialog deleteDialog;
    private RelativeLayout rlEmtpy;
    private ApplyDialog applyDialog;
    /**
     * Index into listFiles of the picked row, or -1 when nothing is picked; it is reset to -1
     * after a delete.
     */
    private int curpos=-1;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvDelete:
                if(curpos<0){
                    ToastUtils.show(this,"请选择文件");
                    return;
                }
                // Directories are listed but cannot be deleted here; picking one makes the delete
                // button do nothing.
                if(listFiles.get(curpos).isFile()){
                    deleteDialog.setContent(listFiles.get(curpos).getName());
                    deleteDialog.setPath(listFiles.get(curpos).getPath());
                    deleteDialog.show();
                }
                break;
            case R.id.tvSend:
                if(curpos<0){
                    ToastUtils.show(this,"请选择文件");
                    return;
                }
                // FormatUtils.isEdit on the file name decides whether setWpsVisible shows or hides
                // that part of the dialog.
                if(FormatUtils.isEdit(listFiles.get(curpos).getName())){
                    applyDialog.setWpsVisible(View.VISIBLE);
                }else {
                    applyDialog.setWpsVisible(View.GONE);
                }
                applyDialog.setPath(listFiles.get(curpos).getPath());
                applyDialog.show();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_down_manager);
    }

    @Override
    public void initViews() {
        lvDowns= (ListView) findViewById(R.id.lvDowns);
        tvDelete= (TextView) findViewById(R.id.tvDelete);
        tvSend= (TextView) findViewById(R.id.tvSend);
        rlEmtpy= (RelativeLayout) findViewById(R.id.rlEmtpy);
    }

    @Override
    public void initDatas() {
        includeHeader.setTitle("我的下载");
        includeHeader.setRight("帮助中心");
        includeHeader.setRightVisible(View.VISIBLE);
        applyDialog=new ApplyDialog(this);
        // The folder is read before the permission check, so without permission the list may come
        // up empty until a grant triggers a second read.
        setFiles();
        pkgManager = getPackageManager();
        permissionDialog=new PermissionDialog(this);
        permissionDialog.setPermissionListener(this);
        permissionDialog.setTvContent("请先允许文件存储权限");
        deleteDialog=new DeleteDialog(this);
        deleteDialog.setFileDeleteListener(this);
        // 读写 sd card 权限非常重要, android6.0默认禁止的, 建议初始化之前就弹窗让用户赋予该权限
        sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        sdCardReadPermission = pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Below API 23 permissions are granted at install, so the dialog is shown only from 6.0
        // on, when either read or write is missing.
        if (Build.VERSION.SDK_INT >= 23 && !(sdCardWritePermission && sdCardReadPermission)) {
            requestPermission();
        }

    }
    private void setFiles(){
        listFiles=new ArrayList<File>();
        try {
            // listFiles returns null when the folder is missing or unreadable. files.length then
            // throws, the catch shows the empty view, and the adapter is left unset.
            files = new File(Environment.getExternalStorageDirectory() + "/文库/" ).listFiles();
            for (int i = 0; i < files.length; i++) {
                listFiles.add(files[i]);
            }
            // A fresh list and adapter are built on every call, so a reload after a permission
            // grant replaces the old rows.
            downManagerAdapter = new DownManagerAdapter(listFiles, this);
            lvDowns.setAdapter(downManagerAdapter);
            if (listFiles.size() == 0) {
                rlEmtpy.setVisibility(View.VISIBLE);
            } else {
                rlEmtpy.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            rlEmtpy.setVisibility(View.VISIBLE);
        }
    }
    private void requestPermission(){
        permissionDialog.show();
    }
    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        lvDowns.setOnItemClickListener(this);
        tvDelete.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void goEmpower() {
        // Called when the user confirms PermissionDialog; both storage permissions are asked for
        // in one request, in the order onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Success needs both results granted; an empty array, as when the request is
                // cancelled, counts as a refusal.
                if (grantResults.length == 2  && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意，执行操作
                    setFiles();
                } else {
                    //用户不同意，向用户展示该权限作用
                    ToastUtils.show(this,"授权失败");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        curpos=position;
        // The adapter gets the same index so it can mark the picked row.
        downManagerAdapter.setCurPos(position);
    }

    @Override
    public void onDeleteOnsuccess() {
        // Runs after the user confirms in DeleteDialog. The file at curpos is deleted from disk
        // and then removed from the list, so curpos must still point at the entry shown in the
        // dialog.
        listFiles.get(curpos).delete();
        listFiles.remove(curpos);
        curpos=-1;
        downManagerAdapter.setCurPos(curpos);
        // The empty view is shown when the last file goes; it is not hidden here because the list
        // only shrinks.
        if (listFiles.size() == 0) {
            rlEmtpy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRight() {
        intent=new Intent(this,WebH5HelpActivity.class);
        intent.putExtra("url", "http://www.app.sample.example/apply/help.html");
        Jump(intent);
    }
}

/*
 * Lists the documents stored under one folder id and lets the user restore them or delete them for
 * good. The list and its actions are only offered when that folder is the recycle folder. The DAO
 * result is copied into listDocs, which the adapter is built with, and getDocLists refills that
 * same list in place on every reload. Clicks and the more-menu record selectDoc and a dialogType,
 * and onDialogConfirm acts on both once the user confirms. A removal first changes listDocs, then
 * posts a DELDOC message so the handler notifies the adapter and updates the empty view.
 */
package com.selredex.activity.fragment;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lxj.xpopup.XPopup;
import com.selredex.activity.R;
import com.selredex.activity.adapter.DocAdapter;
import com.selredex.activity.dao.BasePath;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.DocMoreView;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.FileUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FolderLocalDocFragment extends BaseFragment implements OnRecyclerViewListener, SwipeRefreshLayout.OnRefreshListener, DocMoreView.OnDocMoreListener {

	private RelativeLayout rlEmpty;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerDocs;
	private List<Doc> listDocs;
	private DocAdapter docAdapter;
	private long folderId;
	private DaoManager daoManager;
	private Doc selectDoc;
	private DocMoreView docMoreView;
	/**
	 * Message code for a row removal; the handler matches on it and reads the removed index from
	 * arg1.
	 */
	private static final int DELDOC = 2001;
	private Message msg;
	@Override
	public void setContentView() {
		layout = R.layout.fragment_folder_local_doc;
	}

	@Override
	public void initViews() {
		rlEmpty = view.findViewById(R.id.rlEmpty);
		swipeRefresh = view.findViewById(R.id.swipeRefresh);
		recyclerDocs = view.findViewById(R.id.recyclerDocs);
		docMoreView = new DocMoreView(getActivity());
	}

	@Override
	public void initDatas() {
		// A missing extra gives 0, which is passed on unchanged as the folder id for every DAO
		// query and recycle-folder comparison.
		folderId = getActivity().getIntent().getLongExtra("localFolderId",0);
		daoManager = DaoManager.getInstance(getActivity());
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerDocs.setLayoutManager(linearLayoutManager);
		recyclerDocs.setItemAnimator(new DefaultItemAnimator());
		swipeRefresh.setProgressViewOffset(false, 0, 120);
		swipeRefresh.setColorSchemeResources(R.color.colorThemeOrange,R.color.colorThemeOrange);
	}

	@Override
	public void setDatas() {
		// The list must exist before getDocLists clears and refills it, and the adapter is then
		// given this same instance, so reloads must keep it rather than replace it.
		listDocs = new ArrayList<>();
		getDocLists();
		docAdapter = new DocAdapter(getActivity(), listDocs, this,null, false);
		recyclerDocs.setAdapter(docAdapter);
	}

	private void getDocLists() {
		List<Doc> docs = daoManager.getDocLists(folderId,null);
		// Clearing and refilling in place keeps the adapter's list current; a null DAO result
		// leaves the list empty, and the empty view is shown.
		listDocs.clear();
		if(docs != null){
			listDocs.addAll(docs);
		}
		setDocEmpty();
	}

	private void setDocEmpty() {
		if(listDocs == null || listDocs.size() == 0){
			rlEmpty.setVisibility(View.VISIBLE);
		}else{
			rlEmpty.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		swipeRefresh.setOnRefreshListener(this);
		docMoreView.setOnDocMoreListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMoreClick(int type, Object o) {
		// Only type 11 is handled, and the menu opens only when this folder's id equals the stored
		// recycle folder id; otherwise the tap does nothing.
		if(type == 11){
			selectDoc = (Doc) o;
			if(selectDoc == null){
				return;
			}
			if(folderId == SharedUtils.getRecycleFolderID(getActivity())){
				docMoreView.setDocName(selectDoc.getName());
				docMoreView.setHide(true,false);
				new XPopup.Builder(getActivity()).asCustom(docMoreView).show();
			}
		}
	}

	@Override
	public void onItemClick(int type, Object o) {
		if(type == 11){
			selectDoc = (Doc) o;
			if(selectDoc == null){
				return;
			}
			if(folderId == SharedUtils.getRecycleFolderID(getActivity())){
				// dialogType 1 sends the confirmation to recoveryDoc.
				dialogType = 1;
				showDialog("操作提醒","回收站文档需恢复后编辑","取消","恢复", Color.parseColor("#fd3456"));
			}
		}
	}

	@Override
	public void onRefresh() {
		// The reload runs 600 ms later on the handler, then stops the spinner and redraws every
		// row.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getDocLists();
				swipeRefresh.setRefreshing(false);
				docAdapter.notifyDataSetChanged();
			}
		},600);
	}

	@Override
	public void onDocRename() {
	}

	@Override
	public void onFormatChange() {
		if(folderId == SharedUtils.getRecycleFolderID(getActivity())){
			dialogType = 1;
			showDialog("恢复提醒","确定要还原此文档","取消","确定", Color.parseColor("#fd3456"));
		}
	}

	@Override
	public void onDocDelete() {
		// dialogType 2 sends the confirmation to the delete branch; unlike restore, this path does
		// not compare against the recycle folder id.
		dialogType = 2;
		showDialog("删除提醒","确定要彻底删除此文档",null,"删除", Color.parseColor("#fd3456"));
	}

	@Override
	public void onDocShare() {
	}

	@Override
	protected void onDialogConfirm() {
		if(dialogType == 1){
			//还原
			recoveryDoc();
		}else if(dialogType == 2){
			List<Long> docIDs = new ArrayList<>();
			docIDs.add(selectDoc.getID());
			int position = getPosition(selectDoc.getID());
			BasePath basePath = daoManager.findBasePath(selectDoc.getPathId());
			daoManager.delDoc(docIDs);
			if(basePath != null){
				// The base path is joined without a separator, so it must end with one: base
				// "/docs/", name "report", format "docx" gives "/docs/report.docx".
				String path = basePath.getBasePath() + selectDoc.getName() + "." + selectDoc.getFormat();
				if(FileUtils.isFileExist(path)){
					FileUtils.deleteFile(path);
				}
			}

			// getPosition returns -1 when the document is not in the list; then the list and
			// adapter stay as they are, but the toast still shows.
			if(position >= 0){
				listDocs.remove(position);
				msg=new Message();
				msg.arg1 = position;
				msg.what=DELDOC;
				handler.sendMessage(msg);
			}
			ToastUtils.show(getActivity(),"删除成功");
		}
	}

	private void recoveryDoc() {
		if(selectDoc == null){
			return;
		}
		//修改文档为正常
		daoManager.recoveryDoc(selectDoc.getID(),getActivity());
		// Publishes the object built by getKdocData so EventBus subscribers can pick up the
		// restored document.
		EventBus.getDefault().post(daoManager.getKdocData(selectDoc));

		int position = getPosition(selectDoc.getID());
		if(position >= 0){
			listDocs.remove(position);
			msg=new Message();
			msg.arg1 = position;
			msg.what=DELDOC;
			handler.sendMessage(msg);
		}
		ToastUtils.show(getActivity(),"恢复成功");
	}

	/**
	 * Linear search by id; it returns -1 for an empty list or an id of 0 or less, so such ids
	 * never match a row.
	 */
	private int getPosition(long id){
		if(listDocs == null || listDocs.size() == 0 || id <= 0){
			return -1;
		}
		int len = listDocs.size();
		for(int i=0; i<len; i++){
			if(listDocs.get(i).getID() == id){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; it runs both the delayed
	 * refresh and the DELDOC messages.
	 */
	private Handler handler = new Handler(Looper.myLooper()){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == DELDOC){
				int temp = msg.arg1;
				docAdapter.notifyItemRemoved(temp);
				// After the removal notice, rows 0 to size-1 are rebound so the remaining rows
				// pick up their new positions: removing index 2 of 5 rebinds rows 0 to 3.
				docAdapter.notifyItemRangeChanged(0, listDocs.size());
				setDocEmpty();
			}

		}
	};
}

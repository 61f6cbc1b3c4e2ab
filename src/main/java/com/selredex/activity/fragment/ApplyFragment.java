/*
 * Builds a sectioned list of tool entries with a recently used section at its top, and routes taps
 * on entries to the matching screen. setApplyData fills listApplys with four fixed sections whose
 * entries are keyed by an integer type. setLatelyApplyData then reads stored uses from DaoManager,
 * maps each stored type back to an entry through getApplyItemData, and inserts the recent section
 * at index 0. onItemClick records the tap in the database, opens a screen chosen by the entry's
 * type, and rebuilds the recent section 500 ms later.
 */
package com.selredex.activity.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.activity.CourseListsActivity;
import com.selredex.activity.activity.SlideAiActivity;
import com.selredex.activity.activity.TransformActivity;
import com.selredex.activity.activity.WebH5Activity;
import com.selredex.activity.adapter.ApplyAdapter;
import com.selredex.activity.dao.ApplyUse;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.data.ApplyData;
import com.selredex.activity.data.ApplyItemData;
import com.selredex.activity.listener.OnRecyclerViewListener;
import com.selredex.activity.view.TopTitleView;
import com.telririx.bklib.bean.DesignBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用
 */
public class ApplyFragment extends BaseFragment implements OnRecyclerViewListener {
    private TopTitleView topTitleView;
    private RecyclerView recyclerApplys;
    private ApplyAdapter applyAdapter;
    private List<ApplyData> listApplys;
    /**
     * Rebuilt on every call to setLatelyApplyData; it becomes the first element of listApplys only
     * when it has at least one entry.
     */
    private ApplyData latelyApplyData;
    private DaoManager daoManager;
    /**
     * Handler for the thread that creates the fragment; used only to delay the recent-section
     * rebuild.
     */
    private Handler handler = new Handler();
    /**
     * Read in setDatas; while it is null, the three design entries open nothing.
     */
    private DesignBean designBean;
    private View viewStatus;

    @Override
    public void setContentView() {
        layout = R.layout.fragment_apply;
    }

    @Override
    public void initViews() {
        topTitleView = view.findViewById(R.id.topTitleView);
        recyclerApplys = view.findViewById(R.id.recyclerApplys);
        viewStatus = view.findViewById(R.id.viewStatus);
    }

    @Override
    public void initDatas() {
        topTitleView.setBackVisibility(View.GONE);
        topTitleView.setTitle(getString(R.string.tabbar_apply));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerApplys.setLayoutManager(linearLayoutManager);
        daoManager = DaoManager.getInstance(getActivity());
        listApplys = new ArrayList<>();
        // Order matters: the fixed sections must exist before the recent section can look up
        // entries and be inserted in front of them.
        setApplyData();
        setLatelyApplyData();
        setStautsHeight(viewStatus);
    }

    @Override
    public void setDatas() {
        // The adapter shares listApplys, so later changes to that list only need
        // notifyDataSetChanged.
        applyAdapter = new ApplyAdapter(getActivity(), listApplys, this);
        recyclerApplys.setAdapter(applyAdapter);
        designBean = SharedUtils.getDesignImgs(getActivity());
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onMoreClick(int position, Object obj) {

    }

    private void setLatelyApplyData() {
        latelyApplyData = new ApplyData();
        // This fixed title is what a later call compares against to find and drop the previous
        // recent section.
        latelyApplyData.setTitle("最近");
        List<ApplyUse> listApplyUses = daoManager.getApplyUseLists();
        if (listApplyUses != null && listApplyUses.size() > 0) {
            int lens = listApplyUses.size();
            // The entry list is created only when the database returns records; with none,
            // getApplys stays null and no recent section is inserted.
            latelyApplyData.setApplys(new ArrayList<>());
            for (int i = 0; i < lens; i++) {
                // Each stored use is mapped by its type to the entry object already in listApplys;
                // types with no match are dropped, duplicate stored types give duplicate entries,
                // and the order follows the stored list.
                ApplyItemData applyData = getApplyItemData(listApplyUses.get(i).getType());
                if (applyData != null) {
                    latelyApplyData.getApplys().add(applyData);
                }
            }
        }
        // The lookup above runs before the old recent section is removed, so it may match in that
        // section first; that section holds the same entry objects, so the result is the same.
        if (listApplys != null && listApplys.size() > 0) {
            // Removing the old section before inserting keeps at most one recent section at index
            // 0; the old one is removed even when the new one is empty.
            if (listApplys.get(0).getTitle().equals("最近")) {
                listApplys.remove(0);
            }
            if (latelyApplyData.getApplys() != null && latelyApplyData.getApplys().size() > 0) {
                listApplys.add(0, latelyApplyData);
            }
        }
        // applyAdapter is null when this runs before setDatas has created it, so the notify is
        // skipped then.
        if (applyAdapter != null) {
            applyAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Linear search over every section and entry that returns the first entry whose type equals
     * the argument, or null when none matches or listApplys is empty. With only the fixed
     * sections, type 6 is found as the third entry of the conversion section after the AI and
     * design sections have been scanned.
     */
    private ApplyItemData getApplyItemData(int type) {
        if (listApplys != null && listApplys.size() != 0) {
            int lensIndex = listApplys.size();
            for (int i = 0; i < lensIndex; i++) {
                // Sections with a null entry list are skipped.
                if (listApplys.get(i).getApplys() != null) {
                    int lensKIndex = listApplys.get(i).getApplys().size();
                    for (int k = 0; k < lensKIndex; k++) {
                        if (listApplys.get(i).getApplys().get(k).getType() == type) {
                            return listApplys.get(i).getApplys().get(k);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Types are the keys shared by this list, the stored uses and onItemClick: 18 for AI, 1 to 3
     * for design, 4 to 10 for conversion and 12 to 15 for courses. Changing a type here breaks the
     * lookup of uses stored earlier and the dispatch in onItemClick.
     */
    private void setApplyData() {
        //AI生成
        ApplyData applyData = new ApplyData();
        applyData.setTitle(getString(R.string.apply_ai));
        applyData.setApplys(new ArrayList<>());
        ApplyItemData appData = new ApplyItemData();
        appData.setType(18);
        appData.setIconRes(R.mipmap.icon_ppt_ai);
        appData.setName("AI PPT");
        applyData.getApplys().add(appData);
        listApplys.add(applyData);
        //个性定制
        applyData = new ApplyData();
        applyData.setTitle(getString(R.string.apply_design));
        applyData.setApplys(new ArrayList<>());
        appData = new ApplyItemData();
        appData.setType(1);
        appData.setIconRes(R.mipmap.icon_design_ppt);
        appData.setName(getString(R.string.apply_design_ppt));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(2);
        appData.setIconRes(R.mipmap.icon_design_word);
        appData.setName(getString(R.string.apply_design_word));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(3);
        appData.setIconRes(R.mipmap.icon_design_excel);
        appData.setName(getString(R.string.apply_design_excel));
        applyData.getApplys().add(appData);
        listApplys.add(applyData);
        //文档转化
        applyData = new ApplyData();
        applyData.setTitle(getString(R.string.apply_doc));
        applyData.setApplys(new ArrayList<>());
        appData = new ApplyItemData();
        appData.setType(4);
        appData.setIconRes(R.mipmap.icon_ppt_to_pdf);
        appData.setName(getString(R.string.apply_ppt_to_pdf));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(5);
        appData.setIconRes(R.mipmap.icon_ppt_to_pic);
        appData.setName(getString(R.string.apply_ppt_to_pic));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(6);
        appData.setIconRes(R.mipmap.icon_word_to_pdf);
        appData.setName(getString(R.string.apply_word_to_pdf));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(7);
        appData.setIconRes(R.mipmap.icon_word_to_pic);
        appData.setName(getString(R.string.apply_word_to_pic));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(8);
        appData.setIconRes(R.mipmap.icon_excel_to_pdf);
        appData.setName(getString(R.string.apply_excel_to_pdf));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(9);
        appData.setIconRes(R.mipmap.icon_excel_to_pic);
        appData.setName(getString(R.string.apply_excel_to_pic));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(10);
        appData.setIconRes(R.mipmap.icon_pdf_to_pic);
        appData.setName(getString(R.string.apply_pdf_to_pic));
        applyData.getApplys().add(appData);
        listApplys.add(applyData);
        //课程
        applyData = new ApplyData();
        applyData.setTitle(getString(R.string.apply_course));
        applyData.setApplys(new ArrayList<>());
        appData = new ApplyItemData();
        appData.setType(12);
        appData.setIconRes(R.mipmap.icon_ppt_course);
        appData.setName(getString(R.string.apply_ppt_course));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(13);
        appData.setIconRes(R.mipmap.icon_doc_course);
        appData.setName(getString(R.string.apply_word_course));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(14);
        appData.setIconRes(R.mipmap.icon_xls_course);
        appData.setName(getString(R.string.apply_excel_course));
        applyData.getApplys().add(appData);
        appData = new ApplyItemData();
        appData.setType(15);
        appData.setIconRes(R.mipmap.icon_ps_course);
        appData.setName(getString(R.string.apply_ps_course));
        applyData.getApplys().add(appData);
        listApplys.add(applyData);
    }

    @Override
    public void onItemClick(int position, Object obj) {
        // Only click code 9 is handled, and obj is cast to ApplyItemData.
        if (position == 9) {
            ApplyItemData applyItemData = (ApplyItemData) obj;
            if (applyItemData != null) {
                //优先添加数据库，然后刷新列表
                daoManager.addApplyUse(applyItemData);
                // Course types 12 to 15 all open CourseListsActivity, passing the type as the
                // extra.
                if (applyItemData.getType() == 12 || applyItemData.getType() == 13 || applyItemData.getType() == 14
                        || applyItemData.getType() == 15) {
                    //前往课程列表
                    intent = new Intent(getActivity(), CourseListsActivity.class);
                    intent.putExtra("type", applyItemData.getType());
                    Jump(intent);
                } else if (applyItemData.getType() == 18) {
                    //AI
                    Jump(SlideAiActivity.class);
                } else if (applyItemData.getType() == 1) {
                    //ppt定制
                    if (designBean != null) {
                        intent = new Intent(getActivity(), WebH5Activity.class);
                        // The URL carries the design's pptx image data as URI-component-encoded
                        // JSON plus a type parameter; the docx and xlsx branches below follow the
                        // same pattern with doc and xls.
                        intent.putExtra("url", "http://m.app-host.example/m/pptcopilot/customized.html?imgs=" +
                                EncodingUtils.encodeURIComponent(new Gson().toJson(designBean.getPptx())) + "&type=ppt");
                        Jump(intent);
                    }
                } else if (applyItemData.getType() == 2) { //word定制
                    if (designBean != null) {
                        intent = new Intent(getActivity(), WebH5Activity.class);
                        intent.putExtra("url", "http://m.app-host.example/m/pptcopilot/customized.html?imgs=" +
                                EncodingUtils.encodeURIComponent(new Gson().toJson(designBean.getDocx())) + "&type=doc");
                        Jump(intent);
                    }
                } else if (applyItemData.getType() == 3) { //excel定制
                    if (designBean != null) {
                        intent = new Intent(getActivity(), WebH5Activity.class);
                        intent.putExtra("url", "http://m.app-host.example/m/pptcopilot/customized.html?imgs=" +
                                EncodingUtils.encodeURIComponent(new Gson().toJson(designBean.getXlsx())) + "&type=xls");
                        Jump(intent);
                    }
                } else {
                    //前往转化页面
                    intent = new Intent(getActivity(), TransformActivity.class);
                    intent.putExtra("apply", applyItemData);
                    Jump(intent);
                }
                //更新最近使用
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLatelyApplyData();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void ResumeDatas() {

    }
}

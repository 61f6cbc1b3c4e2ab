/*
 * Backs a ListView of course chapters and lessons, highlighting one selected row and labelling
 * each lesson as free, trial, paid or members-only. getView reuses row views through a holder
 * stored in the view tag. It resets every styled field to its default, then applies the first-row
 * divider, the selection highlight and the lesson data. Labels depend on both the lesson's free
 * flag and the enclosing course's price and VIP flag. Callers change the highlight with
 * setSelectPos, which rebinds all visible rows.
 */
package com.selredex.activity.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selredex.activity.R;
import com.selredex.activity.data.CourseContentsData;
import com.telririx.bklib.bean.CourseBean;

import java.util.List;

public class CourseContentsAdapter extends BaseAdapter {

    private List<CourseContentsData> listContentsDatas;
    /**
     * Starts at 0, so the first row is highlighted until setSelectPos is called.
     */
    private int selectPos = 0;
    private CourseBean courseBean;

    public CourseContentsAdapter(CourseBean courseBean, List<CourseContentsData> listContentsDatas) {
            this.courseBean = courseBean;
            this.listContentsDatas = listContentsDatas;
    }

    /**
     * notifyDataSetChanged makes the list rebind every visible row, so the old highlighted row is
     * reset to normal colours and the new one picks up the highlight.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listContentsDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer rather than the CourseContentsData entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder cached in each row's tag so findViewById runs only when a row is first inflated.
     */
    class CourseContentsView {
        private View viewLine;
        private ImageView ivPlay;
        private TextView tvContentsName;
        private TextView tvContentsType;
        private RelativeLayout rlChapter;
        private TextView tvChapterName;
        private TextView tvStudyNum;
        private TextView tvDuration;
        private RelativeLayout rlContents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseContentsView contentsView;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder built; otherwise the holder is fetched from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_contents_item, null);
            contentsView=new CourseContentsView();
            contentsView.viewLine = convertView.findViewById(R.id.viewLine);
            contentsView.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            contentsView.tvContentsName = (TextView) convertView.findViewById(R.id.tvContentsName);
            contentsView.tvContentsType = (TextView) convertView.findViewById(R.id.tvContentsType);
            contentsView.rlChapter = (RelativeLayout) convertView.findViewById(R.id.rlChapter);
            contentsView.tvChapterName = (TextView) convertView.findViewById(R.id.tvChapterName);
            contentsView.tvStudyNum = (TextView) convertView.findViewById(R.id.tvStudyNum);
            contentsView.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            contentsView.rlContents = (RelativeLayout) convertView.findViewById(R.id.rlContents);
            convertView.setTag(contentsView);
        }else {
            contentsView=(CourseContentsView)convertView.getTag();
        }
        CourseContentsData contentsData = listContentsDatas.get(position);
        // Every field that the branches below may change is reset here, because a recycled view
        // still carries the previous row's chapter header, colours, icon and text.
        contentsView.rlChapter.setVisibility(View.GONE);
        contentsView.viewLine.setVisibility(View.GONE);
        contentsView.tvContentsType.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorThemeGreen));
        contentsView.tvContentsName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.color777));
        contentsView.ivPlay.setImageResource(R.mipmap.icon_course_play);
        contentsView.tvContentsName.setText("");
        contentsView.tvDuration.setText("");
        if (position == 0) {
            contentsView.viewLine.setVisibility(View.VISIBLE);
        }
        // Selection is applied after the defaults and before the data, so only the name colour and
        // play icon change; the type label keeps its own colouring.
        if (position == selectPos) {
            contentsView.tvContentsName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorThemeOrange));
            contentsView.ivPlay.setImageResource(R.mipmap.icon_course_playing);
        }

        if (contentsData != null) {
            // A non-empty chapter name turns the row into a chapter header plus lesson by showing
            // rlChapter.
            if (!TextUtils.isEmpty(contentsData.getChapterName())) {
                contentsView.rlChapter.setVisibility(View.VISIBLE);
                contentsView.tvChapterName.setText(contentsData.getChapterName());
            }
            if (contentsData.getData() != null) {
                if (!TextUtils.isEmpty(contentsData.getData().getName())) {
                    contentsView.tvContentsName.setText(contentsData.getData().getName());
                }
                if (!TextUtils.isEmpty(contentsData.getData().getDuration())) {
                    contentsView.tvDuration.setText("时长:" + contentsData.getData().getDuration());
                }
                try {
                    // With isFree 1, the label is trial if the course costs money or is VIP,
                    // otherwise free; with any other value, the label turns orange and reads paid
                    // when the price is above 0, else members free. Example: price 0, isVip 1,
                    // isFree 1 gives trial.
                    if (contentsData.getData().getIsFree() == 1) {
                        if (courseBean.getPrice() > 0 || courseBean.getIsVip() == 1) {
                            contentsView.tvContentsType.setText("试看");
                        } else {
                            contentsView.tvContentsType.setText("免费");
                        }
                    } else {
                        contentsView.tvContentsType.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorThemeOrange));
                        if (courseBean.getPrice() > 0) {
                            contentsView.tvContentsType.setText( "付费");
                        } else {
                            contentsView.tvContentsType.setText("会员免费");
                        }
                    }
                    // Sits inside the try, so if courseBean is null the exception skips this line
                    // and the study count keeps whatever text the reused view last had.
                    contentsView.tvStudyNum.setText("最近学习" + contentsData.getData().getStuNum() + "人");
                } catch (Exception e) {

                }

            }

        }
        return convertView;
    }
}

package com.selredex.activity.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selredex.activity.R;
import com.selredex.activity.activity.CustomerOnlineActivity;
import com.telririx.bklib.bean.CourseBean;
import com.telririx.bklib.fragment.BaseFragment;
import com.telririx.bklib.utils.AssetsUtils;
import com.telririx.bklib.utils.DisplayUtils;

public class CourseInfoFragment extends BaseFragment{
	
	private TextView tvCourseTite,tvStudyNum,tvCourseType;
	private ImageView ivAvatar;
	private TextView tvLectorName,tvLectorDesc,tvCopyright;
	private CourseBean courseBean;
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.tvCopyright:
				intent = new Intent(getActivity(),CustomerOnlineActivity.class);
				Jump(intent);
				break;
		}
	}

	@Override
	public void setContentView() {
		layout = R.layout.fragment_course_info;
	}

	@Override
	public void initViews() {
		tvCourseTite = (TextView)view.findViewById(R.id.tvCourseTite);
		tvStudyNum = (TextView)view.findViewById(R.id.tvStudyNum);
		tvCourseType = (TextView)view.findViewById(R.id.tvCourseType);
		
		ivAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
		tvLectorName = (TextView)view.findViewById(R.id.tvLectorName);
		tvLectorDesc = (TextView)view.findViewById(R.id.tvLectorDesc);
		tvCopyright = (TextView)view.findViewById(R.id.tvCopyright);
	}

	@Override
	public void initDatas() {
		// A missing "course" entry gives null, which setDatas treats as nothing to show; an entry
		// of another type fails here with a ClassCastException.
		courseBean = (CourseBean)getArguments().getSerializable("course");
	}

	@Override
	public void setDatas() {
		// With no course, every view keeps whatever the layout gave it.
		if(courseBean == null)
			return;
		// Empty fields are skipped rather than blanking the layout text, and the lecturer fields
		// below follow the same rule.
		if(!TextUtils.isEmpty(courseBean.getName())){
			tvCourseTite.setText(courseBean.getName());
		}
		
		BitmapDrawable bitmapDrawable = null;
		// Any failure reading the bundled default avatar is swallowed and leaves bitmapDrawable
		// null, so the Glide request below then runs with no placeholder or error image.
		try{
			Bitmap bitmap = AssetsUtils.readBitmap(getActivity(),"images/default_avatar.png");
			if(bitmap != null){
				bitmapDrawable = new BitmapDrawable(bitmap);
			}
		}catch (Exception e){
		}
		
		if(courseBean.getLecturer() != null){
			// The corner radius is 25 dp converted to pixels and truncated to an int.
			RoundedCorners roundedCorners = new RoundedCorners((int)DisplayUtils.dp2px(getActivity(),25));
			RequestOptions options = new RequestOptions();
			options = RequestOptions.bitmapTransform(roundedCorners);
			if(bitmapDrawable != null){
				options = options.error(bitmapDrawable).placeholder(bitmapDrawable);
			}
			// With an empty image URL no request is made, so ivAvatar keeps its layout image
			// rather than the default avatar.
			if(!TextUtils.isEmpty(courseBean.getLecturer().getImgUrl())){
				Glide.with(this).load(courseBean.getLecturer().getImgUrl()).apply(options).into(ivAvatar);
			}
			
			if(!TextUtils.isEmpty(courseBean.getLecturer().getName())){
				tvLectorName.setText(courseBean.getLecturer().getName());
			}
			
			if(!TextUtils.isEmpty(courseBean.getLecturer().getBrief())){
				tvLectorDesc.setText(courseBean.getLecturer().getBrief());
			}
		}
		try{
			// Orange is set first so that only the plain free case below switches to green. For
			// example, a price of 9.9 shows ¥9.9 in orange, and a price of 0 on a VIP course shows
			// the members-free label, also in orange.
			tvCourseType.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorThemeOrange));
			if(courseBean.getPrice() > 0.00f){
				tvCourseType.setText("¥" + courseBean.getPrice());
			}else{
				if(courseBean.getIsVip() == 1){
					tvCourseType.setText("会员免费");
				}else{
					tvCourseType.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorThemeGreen));
					tvCourseType.setText("免费");
				}
			}
			
			// If anything in this block throws, the exception is caught and the labels not yet set
			// stay as they were.
			tvStudyNum.setText("最近学习" + courseBean.getStuNum() + "人，最近收藏" + courseBean.getColNum() + "人");
		}catch (Exception e){
		}
		
	}

	@Override
	public void setListener() {
		tvCopyright.setOnClickListener(this);
	}
	
}

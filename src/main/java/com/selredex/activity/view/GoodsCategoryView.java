/*
 * Drop-down popup that shows one tappable tag per filter entry and reports the tapped category id
 * through OnGoodsScreenListener. The data and the selected id can be set before or after the popup
 * is created: the setters store them and rebuild the tags only once flCategorys exists, and
 * onCreate builds from whatever was stored. A tap toggles the selection, reports it, then closes
 * the popup, and every close also reports type 2 with a null key.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.data.GoodsScreenData;
import com.selredex.activity.listener.OnGoodsScreenListener;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.view.FlowLayout;

import java.util.List;

public class GoodsCategoryView extends PartShadowPopupView implements View.OnClickListener {
    private FlowLayout flCategorys;
    /**
     * Selected category id; 0 means none is selected, and it is what a second tap on the selected
     * tag reports.
     */
    private int categoryItemId = 0;
    private List<GoodsScreenData> listGoodsScreenDatas;
    /**
     * Type sent with a null key from onDismiss, so the listener can tell that this popup closed.
     */
    private final static int SCREENCATEGORY = 2;
    private OnGoodsScreenListener onGoodsScreenListener;

    public GoodsCategoryView(@NonNull Context context) {
        super(context);
    }

    public void setOnGoodsScreenListener(OnGoodsScreenListener onGoodsScreenListener){
        this.onGoodsScreenListener = onGoodsScreenListener;
    }

    public void setCategoryItemId(int categoryItemId){
        this.categoryItemId = categoryItemId;
        if (flCategorys!=null){
            setCategory();
        }
    }

    public void setGoodsScreenDatas(List<GoodsScreenData> listGoodsScreenDatas) {
        // Null or empty lists are ignored, so the previous data stays.
        if (listGoodsScreenDatas !=null && listGoodsScreenDatas.size() > 0){
            this.listGoodsScreenDatas = listGoodsScreenDatas;
            if (flCategorys!=null){
                setCategory();
            }
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.goods_category_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        flCategorys = findViewById(R.id.flCategorys);
        setCategory();
    }

    private void setCategory(){
        if (listGoodsScreenDatas ==null || listGoodsScreenDatas.size() == 0) return;
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLp.setMargins((int)DisplayUtils.dp2px(getContext(),8), (int)DisplayUtils.dp2px(getContext(),7), (int) DisplayUtils.dp2px(getContext(),6), (int)DisplayUtils.dp2px(getContext(),8));
        // Tags are rebuilt from scratch on each call, so repeated setter calls never duplicate
        // them.
        flCategorys.removeAllViews();
        int size = listGoodsScreenDatas.size();
        for (int i = 0;i<size;i++){
            TextView category = new TextView(getContext());
            category.setText(listGoodsScreenDatas.get(i).getKey());
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.5f);
            category.setPadding((int)DisplayUtils.dp2px(getContext(),15), (int)DisplayUtils.dp2px(getContext(),5.5f), (int)DisplayUtils.dp2px(getContext(),15), (int)DisplayUtils.dp2px(getContext(),5.5f));
            category.setGravity(Gravity.CENTER);
            // An entry is highlighted when its value, parsed as an int, equals categoryItemId;
            // with id 0 no tag matches unless an entry's value is 0.
            if (categoryItemId==Integer.valueOf(listGoodsScreenDatas.get(i).getVal())){//已选择
                category.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
                category.setBackgroundResource(R.drawable.btn_orange_tag_selector);
            }else {//未选择
                category.setTextColor(ContextCompat.getColor(getContext(),R.color.colorThemeBlack));
                category.setBackgroundResource(R.drawable.btn_tag_selector);
            }
            category.setLayoutParams(itemLp);
            // The list index is stored as the tag so onClick can find the tapped entry.
            category.setTag(i);
            category.setOnClickListener(this);
            flCategorys.addView(category);
        }
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 60% of the screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext())*0.6f);
    }

    @Override
    public void onClick(View v) {
        try {
            int i = (int) v.getTag();
            if (i>=0 && i<listGoodsScreenDatas.size()){
                // Tapping the selected entry clears the choice: with categoryItemId 5, a tap on
                // value "5" sets 0 and reports "0", while a tap on value "7" sets and reports "7".
                categoryItemId =Integer.valueOf(listGoodsScreenDatas.get(i).getVal())==categoryItemId?0:Integer.valueOf(listGoodsScreenDatas.get(i).getVal());
                if (onGoodsScreenListener!=null){
                    // The tags are not redrawn here; the new highlight shows only when setCategory
                    // runs again, for example through setCategoryItemId.
                    onGoodsScreenListener.onGoodsScreen(listGoodsScreenDatas.get(i).getType(),categoryItemId+"");
                }
            }
        }catch (Exception e){
            ;
        }
        // A value that is not an int throws in the try and is ignored; the popup still closes.
        this.dismiss();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (onGoodsScreenListener!=null){
            onGoodsScreenListener.onGoodsScreen(SCREENCATEGORY,null);
        }
    }
}

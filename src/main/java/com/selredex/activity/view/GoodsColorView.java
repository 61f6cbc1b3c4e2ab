/*
 * Drop-down popup showing one swatch per filter entry, filled with the entry's value parsed as a
 * colour, and reporting the tapped colour through OnGoodsScreenListener. The setters store the
 * data and the current colour and rebuild the swatches only after onCreate has found flColors, and
 * onCreate itself builds from the stored values. A tap reports the colour, or "0" when it matches
 * the current one, then closes the popup; each close also reports type 3 with a null key.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.data.GoodsScreenData;
import com.selredex.activity.listener.OnGoodsScreenListener;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.view.FlowLayout;

import java.util.List;

public class GoodsColorView extends PartShadowPopupView implements View.OnClickListener {
    private FlowLayout flColors;
    /**
     * Currently selected colour string, compared with each entry's value while ignoring case.
     */
    private String colorVal;//颜色
    private List<GoodsScreenData> listGoodsScreenDatas;
    private final static int SCREENCOLOR = 3;
    private OnGoodsScreenListener onGoodsScreenListener;

    public void setOnGoodsScreenListener(OnGoodsScreenListener onGoodsScreenListener) {
        this.onGoodsScreenListener = onGoodsScreenListener;
    }

    public void setColorVal(String color){
        // Null or empty input is ignored, so the previous colour stays selected.
        if (!TextUtils.isEmpty(color)){
            this.colorVal = color;
            if (flColors!=null){
                setColor();
            }
        }
    }

    public void setGoodsScreenDatas(List<GoodsScreenData> listGoodsScreenDatas){
        if ((listGoodsScreenDatas!=null) && (listGoodsScreenDatas.size()>0)){
            this.listGoodsScreenDatas = listGoodsScreenDatas;
            if (flColors!=null){
                setColor();
            }
        }
    }

    public GoodsColorView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.goods_color_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        flColors=findViewById(R.id.flColors);
        setColor();
    }

    private void setColor(){
        if (listGoodsScreenDatas ==null || listGoodsScreenDatas.size()==0){
            return;
        }
        flColors.removeAllViews();
        // Swatch sizes come from maxWidth with integer division: for a maxWidth of 400 px each
        // swatch is 100 wide and 100*31/60 = 51 high, and the check mark is 400/16 = 25 square.
        int maxWidth = (int) (BaseApplication.width-DisplayUtils.dp2px(getContext(),82));
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(maxWidth/4, maxWidth/4*31/60);
        itemLp.setMargins((int)DisplayUtils.dp2px(getContext(),8), (int)DisplayUtils.dp2px(getContext(),7), (int) DisplayUtils.dp2px(getContext(),6), (int)DisplayUtils.dp2px(getContext(),8));

        RelativeLayout.LayoutParams chooseLp = new RelativeLayout.LayoutParams(maxWidth/16, maxWidth/16);
        chooseLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        int size = listGoodsScreenDatas.size();
        for (int i=0;i<size;i++){
            RelativeLayout itemCard = new RelativeLayout(getContext());
            // Entries with an empty value get no background; Color.parseColor throws
            // IllegalArgumentException for text it cannot parse.
            if (!TextUtils.isEmpty(listGoodsScreenDatas.get(i).getVal())){
                itemCard.setBackgroundColor(Color.parseColor(listGoodsScreenDatas.get(i).getVal()));
            }
            itemCard.setLayoutParams(itemLp);
            itemCard.setTag(i);
            itemCard.setOnClickListener(this);

            // Only the swatch whose value matches colorVal, ignoring case, gets the white
            // check-mark overlay centred in it.
            if (!TextUtils.isEmpty(colorVal) && !TextUtils.isEmpty(listGoodsScreenDatas.get(i).getVal()) && listGoodsScreenDatas.get(i).getVal().toLowerCase().equals(colorVal.toLowerCase())){
                ImageView selected = new ImageView(getContext());
                selected.setImageResource(R.mipmap.icon_screen_selected);
                selected.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                itemCard.addView(selected);
                selected.setLayoutParams(chooseLp);
            }

            flColors.addView(itemCard);
        }
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at half the screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext())*0.5f);
    }

    @Override
    public void onClick(View v) {
        try {
            int i = (int) v.getTag();
            if (i>=0 && i<listGoodsScreenDatas.size()){
                if (onGoodsScreenListener!=null){
                    // Tapping the already selected colour sends "0", and any other swatch sends
                    // its own value. colorVal itself is not changed here, so the check mark moves
                    // only when setColorVal is called again.
                    onGoodsScreenListener.onGoodsScreen(listGoodsScreenDatas.get(i).getType(),!TextUtils.isEmpty(colorVal) && listGoodsScreenDatas.get(i).getVal().toLowerCase().equals(colorVal.toLowerCase())?"0":listGoodsScreenDatas.get(i).getVal());
                }
            }
        }catch (Exception e){
        }
        // Exceptions above, for example from an entry with a null value, are swallowed and the
        // popup still closes.
        this.dismiss();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (onGoodsScreenListener!=null){
            onGoodsScreenListener.onGoodsScreen(SCREENCOLOR,null);
        }
    }
}

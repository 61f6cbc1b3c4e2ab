/*
 * Drop-down popup with min and max price fields that checks the typed range and hands it to
 * OnGoodsScreenListener.onGoodsPrice. Prices set through setPrice are held in fields and copied
 * into the edit texts once onCreate has found them. OK parses both fields and either rejects the
 * range with a toast or reports it and closes. Reset only clears, and every close reports -1, -1.
 */
package com.selredex.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.selredex.activity.R;
import com.selredex.activity.listener.OnGoodsScreenListener;
import com.telririx.bklib.utils.ToastUtils;

public class GoodsPriceView extends PartShadowPopupView implements View.OnClickListener {
    private Button btnReset,btnOk;
    private EditText etMinPrice,etMaxPrice;
    /**
     * 0 means no price was entered and is shown as an empty field.
     */
    private int minPrice,maxPrice;
    private OnGoodsScreenListener onGoodsScreenListener;

    public void setOnGoodsScreenListener(OnGoodsScreenListener onGoodsScreenListener){
        this.onGoodsScreenListener = onGoodsScreenListener;
    }

    public void setPrice(int min,int max){
        // Values of 0 or below are ignored, so this cannot clear a price that was set earlier.
        if (min > 0){
            this.minPrice = min;
        }
        if (max > 0){
            this.maxPrice = max;
        }
        setPrice();
    }

    public GoodsPriceView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.goods_price_view;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        etMinPrice=findViewById(R.id.etMinPrice);
        etMaxPrice=findViewById(R.id.etMaxPrice);
        btnReset=findViewById(R.id.btnReset);
        btnOk=findViewById(R.id.btnOk);
        btnReset.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        setPrice();
    }

    private void setPrice(){
        // Before onCreate the fields do not exist yet; onCreate calls this again to fill them.
        if (etMaxPrice == null || etMinPrice == null){
            return;
        }
        if (minPrice>0){
            etMinPrice.setText(""+minPrice);
        }else {
            etMinPrice.setText("");
        }
        if (maxPrice>0){
            etMaxPrice.setText(""+maxPrice);
        }else {
            etMaxPrice.setText("");
        }
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext())*0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnReset){
            // Reset clears the inputs and the fields but neither notifies the listener nor closes
            // the popup.
            etMinPrice.setText("");
            etMaxPrice.setText("");
            minPrice=0;
            maxPrice=0;
        }else if (v.getId()==R.id.btnOk){
            try {
            if (!TextUtils.isEmpty(etMinPrice.getText())){
                // Integer.valueOf throws NumberFormatException on text that is not an int, e.g.
                // above 2147483647; the catch below shows a message and keeps the popup open.
                minPrice=Integer.valueOf(etMinPrice.getText().toString());
            }else {
                // An empty field counts as 0.
                minPrice=0;
            }
            if (!TextUtils.isEmpty(etMaxPrice.getText())){
                maxPrice=Integer.valueOf(etMaxPrice.getText().toString());
            }else {
                maxPrice=0;
            }
            } catch (NumberFormatException e) {
                ToastUtils.show(getContext(),"请输入有效的价格");
                return;
            }
            // A positive max must exceed min: min 100 with max 50 or 100 is rejected and the popup
            // stays open, while max 0 passes with any min.
            if (maxPrice<=minPrice && maxPrice>0){
                ToastUtils.show(getContext(),"最高价格需大于最低价格");
            }else {
                if (onGoodsScreenListener!=null){
                    onGoodsScreenListener.onGoodsPrice(minPrice,maxPrice);
                }
                dismiss();
            }
        }
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        if (onGoodsScreenListener!=null){
            // -1, -1 marks a close, separate from any range already reported from OK.
            onGoodsScreenListener.onGoodsPrice(-1,-1);
        }
    }
}

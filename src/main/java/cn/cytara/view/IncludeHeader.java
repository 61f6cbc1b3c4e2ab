/*
 * Reusable title bar that inflates a header layout holding a back area, a title, a right-side text
 * button and a bottom line. Clicks on the back area and the right button go to a single
 * IncludeHeaderListener. Callers set text and View visibility constants through setters that skip
 * any view missing from the layout.
 */
package cn.cytara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cytara.listener.IncludeHeaderListener;
import cn.sousuilib.R;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;

/**
 * Header自定义控件
 */
public class IncludeHeader extends LinearLayout implements View.OnClickListener{
    private View view;
    private RelativeLayout rlBack;//回退键
    private MaterialMenuView material_back_button;//回退动画
    private TextView tvTitle;
    private TextView tvRight;
    private View viewLine;
    private IncludeHeaderListener includeHeaderListener;

    public IncludeHeader(Context context) {
        this(context, null);
    }

    public IncludeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added with addView, so the root's layout_ attributes
        // from XML are not applied and LinearLayout's default params are used instead.
        view = LayoutInflater.from(context).inflate(R.layout.include_header, null);
        rlBack= (RelativeLayout) view.findViewById(R.id.rlBack);
        material_back_button= (MaterialMenuView) view.findViewById(R.id.material_back_button);
        tvTitle= (TextView) view.findViewById(R.id.tvTitle);
        tvRight= (TextView) view.findViewById(R.id.tvRight);
        viewLine=view.findViewById(R.id.viewLine);
        if(material_back_button!=null){
            // The animated menu icon is fixed in its arrow state so that it reads as a back
            // button.
            material_back_button.setState(MaterialMenuDrawable.IconState.ARROW);
        }
        addView(view);
        //监听事件
        rlBack.setOnClickListener(this);
        // Only rlBack and tvRight get this listener, so they are the only views onClick has to
        // handle.
        tvRight.setOnClickListener(this);
    }
    public void setIncludeHeaderListener(IncludeHeaderListener includeHeaderListener){
        this.includeHeaderListener=includeHeaderListener;
    }

    /**
     * 设置中间header的标题
     */
    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置右边的tv
     * @param right
     */
    public void setRight(String right){
        if(tvRight!=null){
            tvRight.setText(right);
        }
    }

    /**
     * 设置右边显示还是隐藏
     * @param visible
     */
    public void setRightVisible(int visible){
        // visible takes View.VISIBLE, View.INVISIBLE or View.GONE and is passed straight to
        // setVisibility.
        if(tvRight!=null){
            tvRight.setVisibility(visible);
        }
    }

    /**
     * 设置返回键显示还是隐藏
     * @param visible
     */
    public void setBackVisible(int visible){
        if(rlBack!=null){
            rlBack.setVisibility(visible);
        }
    }

    /**
     * 设置下面的线显示还是隐藏
     * @param visible
     */
    public void setLineVisible(int visible){
        if(viewLine!=null){
            viewLine.setVisibility(visible);
        }
    }
    @Override
    public void onClick(View view) {
        // Dispatches by view id; with no listener set, clicks on either control do nothing.
        if(view.getId()==R.id.tvRight){
            if(includeHeaderListener!=null){
                includeHeaderListener.onHeaderRight();
            }
        }else if(view.getId()==R.id.rlBack){
            if (includeHeaderListener != null) {
                includeHeaderListener.onBack();
            }
        }
    }
}

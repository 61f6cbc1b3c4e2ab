/*
 * Shows a scrollable bar of three tiles that start creating an element: tapping text, image or
 * shape calls the matching OnSlideListener method. The constructor inflates the layout, finds the
 * tiles, registers this view as their click listener and adds the layout to itself. Clicks are
 * dropped until setOnSlideListener has been called.
 */
package cc.norsavio.slidelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.callback.OnSlideListener;

public class ExpandToolbarView extends LinearLayout implements View.OnClickListener{

    private View view;
    private ScrollView svBottomExpandToolbar;
    private RelativeLayout rlToolbarText;
    private ImageView ivToolbarText;
    private RelativeLayout rlToolbarImage;
    private ImageView ivToolbarImage;
    private RelativeLayout rlToolbarGraph;
    private ImageView ivToolbarGraph;
    private OnSlideListener onSlideListener;

    public ExpandToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so MATCH_PARENT params are set before addView.
        view = LayoutInflater.from(context).inflate(R.layout.expand_toolbar_view, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initViews();
        initDatas();
        setViews();
        setListener();
        addView(view);
    }

    /**
     * Does nothing if the layout has no svBottomExpandToolbar.
     */
    public void setScrollTop(){
        if(svBottomExpandToolbar!=null) {
            svBottomExpandToolbar.scrollTo(0, 0);
        }
    }

    private void initViews(){
        svBottomExpandToolbar = (ScrollView) view.findViewById(R.id.svBottomExpandToolbar);
        rlToolbarText = (RelativeLayout) view.findViewById(R.id.rlToolbarText);
        ivToolbarText = (ImageView) view.findViewById(R.id.ivToolbarText);
        rlToolbarImage = (RelativeLayout) view.findViewById(R.id.rlToolbarImage);
        ivToolbarImage = (ImageView) view.findViewById(R.id.ivToolbarImage);
        rlToolbarGraph = (RelativeLayout) view.findViewById(R.id.rlToolbarGraph);
        ivToolbarGraph = (ImageView) view.findViewById(R.id.ivToolbarGraph);
    }

    private void initDatas(){

    }

    private void setViews(){

    }

    /**
     * Must run after initViews, which looks up the three tiles.
     */
    private void setListener() {
        rlToolbarText.setOnClickListener(this);
        rlToolbarImage.setOnClickListener(this);
        rlToolbarGraph.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onSlideListener==null){
            return;
        }
        // Dispatches by view id. The arguments 0 and false are fixed values, not taken from the
        // click.
        if (v.getId()==R.id.rlToolbarText){
            onSlideListener.createTextElement(0);
        }else if (v.getId()==R.id.rlToolbarImage){
            onSlideListener.selectImageElement(false);
        }else if (v.getId()==R.id.rlToolbarGraph){
            onSlideListener.selectShapeElement();
        }
    }

    /**
     * Passes null attributes to the two-argument constructor, so inflation and wiring are the
     * same.
     */
    public ExpandToolbarView(Context context) {
        this(context, null);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }
}

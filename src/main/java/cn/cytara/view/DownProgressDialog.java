/*
 * Shows a download progress bar with a percentage label in a dialog that the caller drives through
 * setMax and setProgress. When progress reaches the maximum, a handler message posted half a
 * second later resets the bar and label to zero. The close icon shows a toast and dismisses the
 * dialog.
 */
package cn.cytara.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.longtu.base.util.ToastUtils;
import com.selredex.activity.R;

public class DownProgressDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private View view;
    private ImageView ivClose;
    private ProgressBar pbDown;//进度
    private TextView tvProgress;

    public DownProgressDialog(Context context) {
        this(context, R.style.loadingDialog);
    }

    public DownProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.down_progress, null);
        setContentView(view);
        pbDown= (ProgressBar) view.findViewById(R.id.pbDown);
        tvProgress= (TextView) view.findViewById(R.id.tvProgress);
        ivClose= (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
    }

    /**
     * 设置最大
     * @param max
     */
    public void setMax(int max) {
        if (pbDown != null) {
            pbDown.setMax(max);
        }
    }

    public int getMax() {
        return pbDown.getMax();
    }
    /**
     * 设置当前的进度
     * @param value
     */
    public void setProgress(int value) {
        if (pbDown != null) {
            pbDown.setProgress(value);
            // Integer percentage with getMax() as the divisor, so max must not be zero. For
            // example, progress 37 of max 200 gives 3700/200 = 18%.
            tvProgress.setText(getProgress()*100/getMax()+"%");
            if(getMax()==getProgress()){
                // The 500 ms delay keeps 100% on screen briefly before the reset.
                handler.sendEmptyMessageDelayed(1,500);
            }
        }
    }

    public int getProgress() {
        return pbDown != null ? pbDown.getProgress() : 0;
    }

    /**
     * 如果关闭弹出框以后，进度没有走完后台继续下载
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivClose:
                ToastUtils.show(mContext,"后台下载...");
                // Dismissing only hides the dialog; nothing here stops the download, so callers
                // may keep calling setProgress after it closes.
                dismiss();
                break;
        }
    }
    /**
     * Bound to the Looper of the thread that constructs the dialog, so the reset runs on that
     * thread; what value 1 is the only message handled.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //恢复进度条的初始状态
                case 1:
                    tvProgress.setText("0%");
                    pbDown.setProgress(0);
            }
        }
    };
}

/*
 * Shows a top-positioned popup card with a message and a logo, and plays the default notification
 * sound for one second. Five seconds after the sound stops, the popup dismisses itself unless the
 * card is being pressed. onCreate binds the views, sets the margins, loads the logo, wires the
 * listeners and starts the sound, and the sound's delayed runnable schedules the first dismiss.
 * Touches cancel and reschedule that dismiss through a shared handler, while the isDismiss flag
 * blocks any dismiss message that arrives while a finger is down. Tapping the card opens the
 * activity held in UserUtils.cls.
 */
package com.telririx.bklib.view;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.bklib.R;
import cn.cytara.sousuilib.base.BaseApplication;
import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

public class NotiMsgView extends PositionPopupView{
    private String msgContent;

    private CardView cardCustomer;
    private ImageView ivCustomer;
    private TextView tvCustomerName;
    private TextView tvMsgContent;
    private TextView tvSee;

    /**
     * Cleared while the card is pressed, so a DISMISS that still arrives is ignored. One example
     * is the DISMISS queued by the ringtone runnable during a press.
     */
    private boolean isDismiss=true;
    private Ringtone ringtone;

    private static final int DISMISS=30001;
    /**
     * Bound to the constructing thread's looper. DISMISS messages and the ringtone runnable share
     * this queue, but removeMessages(DISMISS) cancels only the DISMISS messages.
     */
    private Handler handler=new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what==DISMISS){
                if (isDismiss){
                    dismiss();
                }
            }
        }
    };

    public NotiMsgView(@NonNull Context context,String msgContent) {
        super(context);
        this.msgContent=msgContent;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.noti_msg_view;
    }

    private void  setListener(){
        cardCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a target activity, the tap is ignored and the popup stays up.
                if(UserUtils.cls!=null){
                    Intent intent=new Intent(getContext(),UserUtils.cls);
                    getContext().startActivity(intent);

                    dismiss();
                }
            }
        });
        cardCustomer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Pressing cancels any pending auto-dismiss, so the card stays while held.
                        isDismiss=false;
                        handler.removeMessages(DISMISS);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing or cancelling the touch restarts a full five-second countdown.
                        isDismiss=true;
                        handler.sendEmptyMessageDelayed(DISMISS,5000);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });
    }

    private void playRingTone(){
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getContext(), notification);
        ringtone.play();
        // After one second the sound stops and the five-second dismiss timer starts, so an
        // untouched popup lasts about six seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeRingTone();
                handler.sendEmptyMessageDelayed(DISMISS,5000);
            }
        },1000);
    }

    private void closeRingTone(){
        // Only reached from the runnable above, after playRingTone has assigned ringtone.
        ringtone.stop();
    }

    @Override
    protected void onCreate() {
        super.onCreate();



        cardCustomer=findViewById(R.id.cardCustomer);
        ivCustomer=findViewById(R.id.ivCustomer);
        tvCustomerName=findViewById(R.id.tvCustomerName);
        tvMsgContent=findViewById(R.id.tvMsgContent);
        tvSee=findViewById(R.id.tvSee);

        // The card's width fills the parent and its side and bottom margins are 16dp. The top
        // margin is the status bar height plus 13dp, so the card sits just below the status bar.
        RelativeLayout.LayoutParams layoutParapms=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding=(int)DisplayUtils.dp2px(getContext(),16);
        layoutParapms.setMargins(padding,(int)(XPopupUtils.getStatusBarHeight(getHostWindow())+DisplayUtils.dp2px(getContext(),13)),padding,padding);
        layoutParapms.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardCustomer.setLayoutParams(layoutParapms);

        String logoUrl= SharedUtils.getCustomerLogoUrl(getContext());
        // An empty or null logo URL skips loading and leaves ivCustomer as the layout defines it.
        if (!TextUtils.isEmpty(logoUrl)){
            RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(getContext(),10));
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = RequestOptions.bitmapTransform(roundedCorners);
            Glide.with(getContext()).load(logoUrl).apply(requestOptions).into(ivCustomer);
        }

        if (!TextUtils.isEmpty(msgContent)){
            tvMsgContent.setText(msgContent);
        }

        // This runs after the views are bound, because the listeners use cardCustomer. It also
        // comes before the sound starts, so presses are tracked as soon as timing begins.
        setListener();
        playRingTone();
    }


    @Override
    protected int getPopupWidth() {
        // The width comes from the static BaseApplication.width rather than from measuring
        // content.
        return BaseApplication.width;
    }
}

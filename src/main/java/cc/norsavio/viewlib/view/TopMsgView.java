/*
 * A top-of-screen message popup that shows an avatar, a name and message text, plays the default
 * notification sound and closes itself. showMsg starts the sound. 1000 ms later a posted runnable
 * stops it and queues DISMISS 5000 ms out, so an untouched popup closes about 6 s after showMsg.
 * The handler, the DISMISS code and the isDismiss flag are shared between that timer and the
 * card's touch listener, which pauses the auto-close while the card is pressed. Tapping the card
 * opens the activity named through setClassName and dismisses the popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.PositionPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class TopMsgView extends PositionPopupView {
    /**
     * The message code for the queued auto-close; handleMessage acts only on this value.
     */
    private static final int DISMISS = 10001;
    private CardView cardMsg;
    private ImageView ivCustomerAvatar;
    private TextView tvCustomerName;
    private TextView tvMsgContent;
    private TextView tvSeeMsg;
    private String className;
    private Ringtone ringtone;
    /**
     * False only between a press and its release. handleMessage checks it, so a DISMISS that
     * arrives while the finger is down is ignored. For example, one queued by playRingTone's
     * runnable after removeMessages already ran.
     */
    private boolean isDismiss = true;
    /**
     * Bound to the looper of the thread that builds the view, so all delayed stop and dismiss work
     * runs there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == DISMISS) {
                if (isDismiss) {
                    dismiss();
                }
            }
        }
    };

    public TopMsgView(@NonNull Context context) {
        super(context);
        initViews();
        initDatas();
        setListener();
    }

    private void initViews() {
        cardMsg = findViewById(R.id.cardMsg);
        ivCustomerAvatar = findViewById(R.id.ivCustomerAvatar);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvMsgContent = findViewById(R.id.tvMsgContent);
        tvSeeMsg = findViewById(R.id.tvSeeMsg);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int dp16 = XPopupUtils.dp2px(getContext(), 16f);
        int dp7 = XPopupUtils.dp2px(getContext(), 7f);
        // Places the card 7dp below the status bar; the sides and bottom are inset by 16dp.
        int top = XPopupUtils.getStatusBarHeight(getHostWindow()) + dp7;
        lp.setMargins(dp16, top, dp16, dp16);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardMsg.setLayoutParams(lp);
    }

    private void initDatas() {
        // The default notification sound is resolved once here and reused by every showMsg call.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(this.getContext(), notification);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.top_msg_view;
    }

    @Override
    protected int getPopupWidth() {
        return XPopupUtils.getAppWidth(getContext());
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMsgInfo(String avatarPath, String customerName) {
        if (!TextUtils.isEmpty(avatarPath) && ivCustomerAvatar != null) {
            // decodeFile returns null for an unreadable path; the previous avatar is then kept.
            Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
            if (bitmap != null) {
                ivCustomerAvatar.setImageBitmap(bitmap);
            }
        }
        if (!TextUtils.isEmpty(customerName) && tvCustomerName != null) {
            tvCustomerName.setText(customerName);
        }
    }

    private void setListener() {
        cardMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no class name set, a tap does nothing and the popup waits for its
                // auto-close.
                if (TextUtils.isEmpty(className)) {
                    return;
                }
                try {
                    // className must be a fully qualified class name. A ClassNotFoundException is
                    // rethrown unchecked, out of the click handler.
                    Class<?> clazz = Class.forName(className);
                    if (clazz != null) {
                        Intent intent = new Intent(getContext(), clazz);
                        getContext().startActivity(intent);
                        // Dismissing only after startActivity means the popup stays if starting
                        // the activity throws.
                        dismiss();
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        cardMsg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing cancels any queued DISMISS. Releasing or cancelling queues a new one 6000 ms later.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isDismiss = false;
                        handler.removeMessages(DISMISS);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDismiss = true;
                        handler.sendEmptyMessageDelayed(DISMISS, 6000);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still
                // receives the tap.
                return false;
            }
        });
    }

    public void showMsg(String msgContent) {
        if (!TextUtils.isEmpty(msgContent) && tvMsgContent != null) {
            tvMsgContent.setText(msgContent);
        }
        // The sound plays on every call, even when msgContent is empty and the text is left
        // unchanged.
        playRingTone();
    }

    private void playRingTone() {
        ringtone.play();
        // Timeline after showMsg: the sound plays from 0 to 1000 ms, then DISMISS fires near 6000
        // ms unless a press intervenes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeRingTone();
                handler.sendEmptyMessageDelayed(DISMISS, 5000);
            }
        }, 1000);
    }

    private void closeRingTone() {
        ringtone.stop();
    }

}

package com.telririx.bklib.activity;

import cc.norsavio.slideextlib.event.OutlineSaveEventMsg;
import cc.norsavio.slideextlib.event.SlideSaveEventMsg;

import com.telririx.bklib.events.CommonEventMsg;
import com.telririx.bklib.events.ExpiredEventMsg;
import com.telririx.bklib.events.OrderEventMsg;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.bklib.events.UnreadEventMsg;
import com.telririx.bklib.events.UserRecordEventMsg;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every subclass listens on the default EventBus for the activity's lifetime. Subclasses react by
 * overriding the empty handle hooks below, which do nothing by default.
 */
public abstract class BaseEventActivity extends BaseActivity {

    @Override
    protected void registerListener() {
        // The superclass listeners are set up before this instance starts receiving bus messages.
        super.registerListener();
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 处理EventBus消息 -- 主线程处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        // The parameter is Object, so every event posted on the default bus arrives here, and
        // types not matched below are dropped. The first matching branch wins, so an object of
        // more than one listed type reaches only the earlier handler. The hooks run on the main
        // thread, since the tabs they feed touch views.
        if (object instanceof ExpiredEventMsg) {
            ExpiredEventMsg msg = (ExpiredEventMsg) object;
            if (msg != null) {
                handleExpired(msg);
            }
        } else if (object instanceof CommonEventMsg) {
            CommonEventMsg msg = (CommonEventMsg) object;
            if (msg != null) {
                handleCommon(msg);
            }
        } else if (object instanceof UnreadEventMsg) {
            UnreadEventMsg unread_event = (UnreadEventMsg) object;
            if (unread_event != null) {
                // Subclasses must override this exact spelling for unread messages to be handled.
                hanldeUnreadMsg(unread_event);
            }
        } else if (object instanceof OrderEventMsg) {
            OrderEventMsg order_event = (OrderEventMsg) object;
            if (order_event != null) {
                handleOrder(order_event);
            }
        }else if (object instanceof KdocData){
            KdocData kdocData = (KdocData) object;
            if (kdocData != null) {
                handleKdocData(kdocData);
            }
        } else if (object instanceof SlideSaveEventMsg) {
            SlideSaveEventMsg slide_event = (SlideSaveEventMsg) object;
            if (slide_event != null) {
                handleSlideSave(slide_event);
            }
        } else if (object instanceof OutlineSaveEventMsg) {
            OutlineSaveEventMsg outline_event = (OutlineSaveEventMsg) object;
            if (outline_event != null) {
                handleOutlineSave(outline_event);
            }
        } else if (object instanceof NorsavioDocEventMsg) {
            NorsavioDocEventMsg norsavio_event = (NorsavioDocEventMsg) object;
            if (norsavio_event != null) {
                handleNorsavioDocEvent(norsavio_event);
            }
        } else if (object instanceof UserRecordEventMsg) {
            UserRecordEventMsg user_record_event = (UserRecordEventMsg) object;
            if (user_record_event != null) {
                handleUserRecord(user_record_event);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering to, and keeping a reference to, a destroyed
        // activity.
        super.onDestroy();
        // 反注册eventbus消息
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理公共事件
     *
     * @param object
     */
    protected void handleCommon(CommonEventMsg object) {

    }

    /**
     * 处理过期事件
     *
     * @param object
     */
    protected void handleExpired(ExpiredEventMsg object) {

    }

    /**
     * 处理Order事件
     *
     * @param object
     */
    protected void handleOrder(OrderEventMsg object) {

    }

    /**
     * 处理未读消息
     *
     * @param object
     */
    protected void hanldeUnreadMsg(UnreadEventMsg object) {

    }

    /**
     * 用户操作记录事件
     *
     * @param object
     */
    protected void handleUserRecord(UserRecordEventMsg object) {

    }

    /**
     * 云文档相关事件
     *
     * @param object
     */
    protected void handleKdocData(KdocData object) {

    }

    /**
     * 动画页面保存成功
     * 
     * @param object
     */
    protected void handleSlideSave(SlideSaveEventMsg object) {

    }

    /**
     * 大纲页面保存成功
     *
     * @param object
     */
    protected void handleOutlineSave(OutlineSaveEventMsg object) {

    }

    /**
     * 处理在线文档状态变化
     *
     * @param object
     */
    protected void handleNorsavioDocEvent(NorsavioDocEventMsg object) {

    }
}

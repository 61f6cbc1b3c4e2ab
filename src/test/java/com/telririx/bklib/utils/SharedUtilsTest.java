package com.telririx.bklib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telririx.bklib.R;
import com.telririx.bklib.bean.VipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

    /**
     * As after a restart: pending writes reach the file, and the process' cached preferences are
     * dropped, so the next read builds a new instance from the file.
     */
    private static void restart() throws Exception {
        Method waitToFinish = Class.forName("android.app.QueuedWork").getDeclaredMethod("waitToFinish");
        waitToFinish.invoke(null);
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void typedValuesSurviveRestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.server_url), SharedUtils.getBaseUrl(context));

        SharedUtils.setVerCode(context, 358);
        SharedUtils.setPrivacy(context, true);
        SharedUtils.setLlmTokens(context, 5000000000L, "c1");
        SharedUtils.setVipLists(context, "[{\"id\":3,\"num\":5,\"price\":19.9,\"vaildTime\":31536000}]");
        SharedUtils.setBaseUrl(context, "http://127.0.0.1:9999/");
        String codeID = SharedUtils.getCodeID(context);
        restart();

        assertEquals(358, SharedUtils.getVerCode(context));
        assertTrue(SharedUtils.getPrivacy(context));
        assertEquals(5000000000L, SharedUtils.getLlmTokens(context, "c1"));
        List<VipBean> vips = SharedUtils.getVipLists(context);
        assertEquals(1, vips.size());
        assertEquals(5, vips.get(0).getNum());
        assertEquals(31536000L, vips.get(0).getVaildTime());
        assertEquals(codeID, SharedUtils.getCodeID(context));
        // addresses not stored follow the stored base URL
        assertEquals("http://127.0.0.1:9999/", SharedUtils.getNorsavioBaseUrl(context));
    }
}

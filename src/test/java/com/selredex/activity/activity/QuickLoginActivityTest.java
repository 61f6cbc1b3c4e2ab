package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.selredex.activity.R;
import com.telririx.bklib.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest extends MyTabTestBase {

    @Test
    public void phoneAndCodeLogIn_anEmptyOrWrongCodeGetsItsMessage() throws Exception {
        QuickLoginActivity login = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        EditText etPhone = login.findViewById(R.id.etPhone);
        EditText etCode = login.findViewById(R.id.etCode);
        String phone = "13800001111";
        etPhone.setText(phone);

        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvSendCode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = stub.state().accounts().code(phone);
        assertNotNull(code);

        etCode.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        etCode.setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(phone, UserUtils.userBean.getBinding().getMobile());
        assertEquals(UserUtils.userBean.getUnionid(), stored(login).getUnionid());
        assertEquals(stub.state().accounts().userByMobile(phone).token, UserUtils.token);
    }
}

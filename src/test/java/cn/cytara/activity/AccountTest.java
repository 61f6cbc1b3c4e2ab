/*
 * Drives cytara's account screens as a user would, against a stub server that the rule starts for
 * each test. Each test starts from StartActivity through HomeActivity's My tab, types into fields,
 * taps buttons and then calls CytaraHost.settle so that server answers and delayed messages reach
 * the screens before toasts and finishing states are checked. Login state is read from the static
 * Contact.userLoginBean, which setUp clears, so the tests don't depend on the order they run in.
 */
package cn.cytara.activity;

import static cn.cytara.activity.CytaraUser.logIn;
import static cn.cytara.activity.CytaraUser.loggedIn;
import static cn.cytara.activity.CytaraUser.open;
import static cn.cytara.activity.CytaraUser.started;
import static cn.cytara.activity.CytaraUser.toast;
import static cn.cytara.activity.CytaraUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.CytaraAccountApi;
import stubserver.StubServerRule;

/** cytara's account screens (appkey era): login, register, forgotten and changed password, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        // Points the app's single base URL at this test's stub server and forgets any user an
        // earlier test logged in.
        CytaraHost.reset(server.server());
    }

    @Test
    public void loginAsksForAnEmptyPhoneOrPasswordBeforeSending() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnMy).performClick();
        LoginActivity login = open(LoginActivity.class, started(home, LoginActivity.class));
        // The phone check comes first: with the phone empty, the toast asks for the phone even
        // though a password is given.
        logIn(login, "", "123456");
        assertEquals("请输入手机号", toast());
        logIn(login, "13800000001", "");
        assertEquals("请输入密码", toast());
        // Neither attempt logged anyone in, and the login screen stays open for another try.
        assertNull(Contact.userLoginBean);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewUserRegistersWithTheMailedCodeAndLogsIn() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnMy).performClick();
        LoginActivity login = open(LoginActivity.class, started(home, LoginActivity.class));
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = open(RegisterActivity.class, started(login, RegisterActivity.class));

        // The code is mailed to this address; the stub server keeps it so the test can read it
        // back.
        type(register, R.id.etEmail, "chen@mail.example");
        register.findViewById(R.id.btnSend).performClick();
        CytaraHost.settle();
        assertEquals("验证码已发送至邮箱", toast());
        // The send button is disabled once a code has been sent.
        assertFalse(register.findViewById(R.id.btnSend).isEnabled());
        type(register, R.id.etPhone, "13900000009");
        type(register, R.id.etPwd, "pass99");
        String code = CytaraAccountApi.mailedCode(server.server(), "chen@mail.example");
        // Always types a code that differs from the mailed one: if the mailed code is "111111" the
        // test types "222222", otherwise "111111". This means the wrong-code branch is tested no
        // matter which code the server drew.
        type(register, R.id.etCode, code.equals("111111") ? "222222" : "111111");
        register.findViewById(R.id.btnRegister).performClick();
        CytaraHost.settle();
        assertEquals("验证码错误", toast());
        type(register, R.id.etCode, code);
        register.findViewById(R.id.btnRegister).performClick();
        CytaraHost.settle();
        assertEquals("注册成功", toast());
        // A successful registration finishes RegisterActivity, so the user is back on the login
        // screen that started it.
        assertTrue(register.isFinishing());

        // The login screen left open underneath RegisterActivity now takes the new account.
        logIn(login, "13900000009", "pass99");
        assertTrue(login.isFinishing());
        // The email given at registration comes back in the login data, so this is the account
        // that was just registered.
        assertEquals("chen@mail.example", Contact.userLoginBean.getData().getEmail());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnMy).performClick();
        LoginActivity login = open(LoginActivity.class, started(home, LoginActivity.class));
        login.findViewById(R.id.tvForget).performClick();
        ForgetActivity forget = open(ForgetActivity.class, started(login, ForgetActivity.class));

        type(forget, R.id.etEmail, "wang@mail.example");
        forget.findViewById(R.id.btnSend).performClick();
        CytaraHost.settle();
        // The code mailed to this address, read back from the stub server, is typed into the reset
        // form.
        type(forget, R.id.etCode, CytaraAccountApi.mailedCode(server.server(), "wang@mail.example"));
        type(forget, R.id.etPwd, "reset1");
        forget.findViewById(R.id.btnOk).performClick();
        CytaraHost.settle();
        assertTrue(forget.isFinishing());

        // The address belongs to account 13800000001, so after the reset its old password "123456"
        // is refused and only the new one works.
        logIn(login, "13800000001", "123456");
        assertEquals("手机号或密码错误", toast());
        logIn(login, "13800000001", "reset1");
        assertTrue(login.isFinishing());
    }

    @Test
    public void theOldPasswordChangesTheLoggedInPasswordThenLoginIsAskedAgain() {
        // loggedIn leaves HomeActivity on the My tab with this user logged in, where the
        // change-password row is shown.
        HomeActivity home = loggedIn("13800000002", "654321").get();
        home.findViewById(R.id.rlPwd).performClick();
        ModifyPwdActivity modify = open(ModifyPwdActivity.class, started(home, ModifyPwdActivity.class));

        type(modify, R.id.etOldPwd, "000000");
        type(modify, R.id.etNewPwd, "new654");
        modify.findViewById(R.id.btnAlter).performClick();
        CytaraHost.settle();
        // A wrong old password is refused by the server, and the screen stays open so the user can
        // correct it.
        assertEquals("原密码错误", toast());
        assertFalse(modify.isFinishing());
        type(modify, R.id.etOldPwd, "654321");
        modify.findViewById(R.id.btnAlter).performClick();
        CytaraHost.settle();
        assertTrue(modify.isFinishing());
        // A successful change logs the user out (the static login bean is cleared) and opens
        // LoginActivity from this screen.
        assertNull(Contact.userLoginBean);

        LoginActivity login = open(LoginActivity.class, started(modify, LoginActivity.class));
        logIn(login, "13800000002", "new654");
        assertTrue(login.isFinishing());
    }

    @Test
    public void feedbackFromMyNeedsContactAndContentAndIsSent() {
        HomeActivity home = loggedIn("13800000002", "654321").get();
        home.findViewById(R.id.rlFeedback).performClick();
        FeedbackActivity feedback = open(FeedbackActivity.class, started(home, FeedbackActivity.class));

        type(feedback, R.id.etContent, "模板下载后字体缺失");
        // Nothing is sent yet: the contact field is checked before the content leaves the screen,
        // so no settle is needed before reading the toast.
        feedback.findViewById(R.id.btnSumbit).performClick();
        assertEquals("请输入联系方式", toast());
        type(feedback, R.id.etContact, "13800000002");
        feedback.findViewById(R.id.btnSumbit).performClick();
        CytaraHost.settle();
        assertEquals("感谢您的反馈", toast());
        assertTrue(feedback.isFinishing());
    }
}

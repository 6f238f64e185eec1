/*
 * Sends real requests through the shared HttpClient to the test server and checks which answers
 * each listener hears. Heard records every answer as a line of text, so a test can compare whole
 * lists: cancelling or removing a listener for one path drops only that path's answers to that
 * listener, removing a listener drops all of its answers, and refused or unreachable requests
 * reach onFailure with the server's code and message. Two screen tests check that backing out of a
 * loading dialog or closing a screen drops its pending call. settle keeps running the main looper
 * a while after the expected answers, so an answer that should have been dropped would still be
 * caught.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.http.HttpClient;
import com.app.model.UserBase;
import com.app.model.request.CheckIsPayRequest;
import com.app.model.request.ModifyPwdRequest;
import com.app.model.request.SayHelloRequest;
import com.app.model.request.SetSayHelloRequest;
import com.app.model.response.CheckIsPayResponse;
import com.app.model.response.ModifyPwdResponse;
import com.app.model.response.SayHelloResponse;
import com.app.model.response.SetSayHelloResponse;
import com.app.stubserver.ApiServer;
import com.app.ui.activity.CustomCallActivity;
import com.app.ui.activity.PhonePayNewActivity;
import com.google.gson.Gson;
import com.yy.util.http.ResponseListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** HttpClient's cancel and remove rules and its error path, through real requests to the stand-in server. */
public class HttpClientTest extends AppTestBase {
    /**
     * The client is a singleton shared with the app code, so listeners from earlier tests live in
     * the same client.
     */
    private final HttpClient http = HttpClient.getInstance();

    /**
     * Success adds just the path; failure adds the path, error number and message, separated by
     * spaces.
     */
    static class Heard extends ResponseListener.SimpleResponseListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void onSuccess(String api, Object data) {
            got.add(api);
        }

        @Override
        public void onFailure(String api, Throwable error, int errorNo, String msg) {
            got.add(api + " " + errorNo + " " + msg);
        }
    }

    @Test
    public void cancelAndRemoveForAPathDropOnlyThatPathOfThatListener() throws Exception {
        signIn("10001", "123456");
        Heard one = new Heard(), other = new Heard();
        // Listener one sends three requests and listener other sends one, on the same path as
        // one's first.
        http.send(new SetSayHelloRequest("你好你好你好"), SetSayHelloResponse.class, one);
        http.send(new CheckIsPayRequest(1), CheckIsPayResponse.class, one);
        http.send(new SayHelloRequest("102", 101), SayHelloResponse.class, one);
        http.send(new SetSayHelloRequest("大家好呀呀"), SetSayHelloResponse.class, other);
        // Cancel drops one's setSayHello answer and removeListener drops one's sayHello answer;
        // other's setSayHello is not touched.
        http.cancel(one, "/setting/setSayHello");
        http.removeListener(one, "/msg/sayHello");
        // Two answers in all are expected: one's checkIsPay and other's setSayHello.
        settle(() -> one.got.size() + other.got.size() == 2);
        assertEquals("[/msg/checkIsPay]", one.got.toString());
        assertEquals("[/setting/setSayHello]", other.got.toString());

        // A cancel does not block that path for later: a new setSayHello request from one is
        // answered.
        http.send(new SetSayHelloRequest("你好你好你好"), SetSayHelloResponse.class, one);
        waitFor(() -> one.got.size() == 2);
        assertEquals("/setting/setSayHello", one.got.get(1));
    }

    @Test
    public void removeListenerDropsAllOfItsAnswers() throws Exception {
        signIn("10001", "123456");
        Heard one = new Heard(), other = new Heard();
        http.send(new CheckIsPayRequest(1), CheckIsPayResponse.class, one);
        http.searchWomen(Object.class, one);
        http.searchWomen(Object.class, other);
        // Removing one with no path drops both its checkIsPay and its searchWomen answers.
        http.removeListener(one);
        settle(() -> other.got.size() == 1);
        assertEquals("[/search/searchWomen]", other.got.toString());
        assertTrue(one.got.isEmpty());
    }

    @Test
    public void refusedRequestsReachOnFailureWithTheServersMessage() throws Exception {
        Heard heard = new Heard();
        // Not signed in, the server answers 401 with its sign-in message.
        http.send(new CheckIsPayRequest(1), CheckIsPayResponse.class, heard);
        waitFor(() -> heard.got.size() == 1);
        assertEquals("/msg/checkIsPay 401 请先登录", heard.got.get(0));

        signIn("10001", "123456");
        // A wrong old password gives 400 and the server's message.
        http.send(new ModifyPwdRequest("wrong", "654321"), ModifyPwdResponse.class, heard);
        waitFor(() -> heard.got.size() == 2);
        assertEquals("/setting/modifyPwd 400 原密码错误", heard.got.get(1));

        // With the server stopped, the client reports -1 and its own network error message.
        server.stop();
        http.isHaveService(Object.class, heard);
        waitFor(() -> heard.got.size() == 3);
        assertEquals("/pay/isHaveService -1 网络错误，请稍后重试", heard.got.get(2));
        // A new server on a free port replaces the stopped one for whatever runs after this test.
        server = ApiServer.start(0);
    }

    @Test
    public void backOnTheLoadingDialogCancelsTheGreetingSave() throws Exception {
        signIn("10001", "123456");
        CustomCallActivity a = Robolectric.buildActivity(CustomCallActivity.class).setup().get();
        type(a, R.id.custom_call_edittext, "你好，交个朋友吧");
        click(a, R.id.custom_call_submit_button);
        // Backing out of the loading dialog must cancel the save: the screen stays open, no
        // greeting config is stored and no toast shows.
        a.getLoadingDialog().onBackPressed();
        // A condition that never holds makes settle run all of its 125 rounds, about 2.5 s of
        // sleeping plus looper runs.
        settle(() -> false);
        assertFalse(a.isFinishing());
        assertNull(YYApplication.getInstance().getAppConfig().getSayHelloCfg());
        assertNull(lastToast());

        // Submitting again saves normally, closes the screen and shows the success toast.
        click(a, R.id.custom_call_submit_button);
        waitFor(a::isFinishing);
        assertEquals("设置成功", lastToast());
    }

    @Test
    public void closingThePayScreenDropsItsPendingCall() throws Exception {
        signIn("10001", "123456");
        server.setPaid("101", true);
        PhonePayNewActivity a = Robolectric.buildActivity(PhonePayNewActivity.class, new Intent()
                .putExtra("userBase", new Gson().fromJson("{\"id\":\"104\",\"nickName\":\"若兰\"}",
                        UserBase.class))).setup().get();
        // The call request is sent, then the screen is closed at once; its answer must start
        // nothing and show no toast.
        click(a, R.id.rv_phone_pay_call);
        click(a, R.id.iv_phone_pay_close);
        assertTrue(a.isFinishing());
        settle(() -> false);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(lastToast());
    }

    /** Waits for the condition, then a little longer so anything wrongly delivered would arrive too. */
    private static void settle(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds of idle and 20 ms sleep until done holds, then 25 more rounds (about
        // 500 ms) whatever the result.
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }
}

package com.example.japandc;

import static org.junit.Assert.assertEquals;

import com.example.japandc.net.ResultManager;
import com.example.japandc.net.URLManager;
import com.example.japandc.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.Test;

public class RulesTest extends AppTest {

    @Test
    public void answerThatIsNotTheServersJsonIsANetworkError() {
        assertEquals(-2, new ResultManager("<html>502</html>").getFlag());
        assertEquals(-2, new ResultManager("[1]").getFlag());
        ResultManager ok = new ResultManager("{\"flag\":1,\"data\":{\"list\":[]}}");
        assertEquals(1, ok.getFlag());
        assertEquals("{\"list\":[]}", ok.getData());
    }

    @Test
    public void statusThatIsNotOkGoesToOnError() throws Exception {
        String[] got = new String[1];
        OkHttpClientManager.postAsyn(URLManager.Personal, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                got[0] = "error";
            }

            @Override
            public void onResponse(String response) {
                got[0] = response;
            }
        });
        waitFor(() -> got[0] != null);
        assertEquals("error", got[0]);
    }
}

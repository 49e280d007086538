/*
 * Pins three rules. ResultManager treats bodies that are not the server's JSON as flag -2, a
 * non-2xx HTTP status reaches onError, and LoadDialog's content view survives its first show().
 */
package com.example.japandc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.example.japandc.login.Activity_Login;
import com.example.japandc.net.ResultManager;
import com.example.japandc.net.URLManager;
import com.example.japandc.view.LoadDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        // The server answers this URL without parameters with a non-OK status, so the post helper
        // returns "error".
        assertEquals("error", post(URLManager.Personal));
    }

    @Test
    public void loadDialogKeepsItsViewsWhenFirstShown() {
        LoadDialog dialog = new LoadDialog(Robolectric.setupActivity(Activity_Login.class), R.style.FullHeightDialog);
        ViewGroup content = dialog.findViewById(android.R.id.content);
        View before = content.getChildAt(0);
        dialog.show();
        // The same child before and after show() means that showing does not rebuild the layout.
        assertSame(before, content.getChildAt(0));
    }
}

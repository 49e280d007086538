/*
 * Drives each home-grid screen against the local server's fixed data. It checks the grid order,
 * salary by month with amounts and colours, notices opening their web page, holiday balances,
 * bonuses, and family contacts being saved and reloaded. Rows are read by asking each list's
 * adapter for a freshly built view, so the checks see what the adapter would draw.
 */
package com.example.japandc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.japandc.home.Activity_Bonus;
import com.example.japandc.home.Activity_Inform;
import com.example.japandc.home.Activity_Relation;
import com.example.japandc.home.Activity_Rest;
import com.example.japandc.home.Activity_Setting;
import com.example.japandc.home.Activity_Wage;
import com.example.japandc.home.MainActivity;
import com.example.japandc.net.URLManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreensTest extends AppTest {

    private static ListAdapter list(Activity a) {
        // Returns null before the screen sets an adapter; the notice and bonus tests wait on that.
        return ((ListView) a.findViewById(R.id.list)).getAdapter();
    }

    /** The text and colour of a TextView in row i of the screen's list. */
    private static TextView cell(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.list);
        // Passing no convertView asks the adapter for a newly built row, independent of what is on
        // screen.
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    @Test
    public void gridStartsEachScreen() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        Class<?>[] screens = {Activity_Wage.class, Activity_Inform.class, Activity_Rest.class,
                Activity_Bonus.class, Activity_Relation.class, Activity_Setting.class};
        // Index i of the grid must start screens[i]. getNextStartedActivity also removes that
        // intent, so each pass sees only its own tap.
        for (int i = 0; i < screens.length; i++) {
            shadowOf((GridView) home.findViewById(R.id.gv)).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Opens the month dialog, sets the picker and confirms. The month is 1-based here and shifted
     * for DatePicker's 0-based months, and the screen does not use the day.
     */
    private static void chooseMonth(Activity wage, int year, int month) {
        wage.findViewById(R.id.ll_choose_date).performClick();
        // The month dialog is the latest AlertDialog the screen has built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month - 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void salaryByMonth() throws Exception {
        Activity_Wage wage = open(home("zhangsan", "123456"), 0);
        // Before any choice, the screen shows the current month.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(wage, R.id.tv_choose_date1));
        chooseMonth(wage, 2026, 11);
        // Waiting on both the row count and the label avoids reading the previous month's rows.
        waitFor(() -> list(wage).getCount() == 5 && "2026-11".equals(text(wage, R.id.tv_choose_date1)));
        String[] names = {"基本工资", "岗位津贴", "社保", "个税", "实发合计"};
        String[] money = {"8000.0元", "1500.0元", "800.0元", "300.0元", "8400.0元"};
        // Types 1 give red, 2 yellow and the total purple, matching the colour mapping in
        // Activity_Wage.
        int[] colors = {R.color.wage_red, R.color.wage_red, R.color.wage_yellow, R.color.wage_yellow, R.color.wage_purple};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], cell(wage, i, R.id.tv_name).getText().toString());
            assertEquals(money[i], cell(wage, i, R.id.tv_wage).getText().toString());
            assertEquals(wage.getColor(colors[i]), cell(wage, i, R.id.tv_wage).getCurrentTextColor());
        }
        chooseMonth(wage, 2020, 1);
        waitForToast("暂无工资信息");
        // The empty list proves the earlier month's rows were cleared before the request.
        assertEquals(0, list(wage).getCount());
    }

    @Test
    public void noticesOpenTheirPage() throws Exception {
        Activity_Inform inform = open(home("zhangsan", "123456"), 1);
        waitFor(() -> list(inform) != null);
        assertEquals(3, list(inform).getCount());
        assertEquals("年终体检安排", cell(inform, 0, R.id.tv_title).getText().toString());
        assertEquals("2026-12-10", cell(inform, 0, R.id.tv_date).getText().toString());
        // Row 1 carries notice id 3, so the page must load Inform_context plus 3.
        shadowOf((ListView) inform.findViewById(R.id.list)).performItemClick(1);
        Activity_Webs page = next(inform);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(URLManager.Inform_context + 3, url);
        // Fetching the URL through the proxy confirms the server serves that notice's body.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("工资系统升级说明"));
        }
    }

    @Test
    public void holidays() throws Exception {
        Activity_Rest rest = open(home("zhangsan", "123456"), 2);
        waitFor(() -> !text(rest, R.id.tv_date1).isEmpty());
        // The closing date field shows today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(rest, R.id.tv_jzrq));
        // Two balances are shown, each with its year and remaining days, and the first also has an
        // expiry.
        assertEquals("2025", text(rest, R.id.tv_date1));
        assertEquals("3", text(rest, R.id.tv_syts1));
        assertEquals("2026-03-31", text(rest, R.id.tv_yxq));
        assertEquals("2026", text(rest, R.id.tv_date2));
        assertEquals("10", text(rest, R.id.tv_syts2));
    }

    @Test
    public void bonuses() throws Exception {
        Activity_Bonus bonus = open(home("zhangsan", "123456"), 3);
        waitFor(() -> list(bonus) != null);
        assertEquals(3, list(bonus).getCount());
        assertEquals("2026-09-30", cell(bonus, 1, R.id.tv_date).getText().toString());
        // Amounts keep the decimals the server sent.
        assertEquals("2500.5", cell(bonus, 1, R.id.tv_bonus).getText().toString());
    }

    @Test
    public void familyContactsAreSaved() throws Exception {
        MainActivity home = home("zhangsan", "123456");
        Activity_Relation relation = open(home, 4);
        waitFor(() -> text(relation, R.id.et_name1).equals("张父"));
        assertEquals("13900000012", text(relation, R.id.et_tel2));
        assertEquals("配偶", text(relation, R.id.et_relation3));
        ((EditText) relation.findViewById(R.id.et_name1)).setText("张伟");
        ((EditText) relation.findViewById(R.id.et_tel3)).setText("");
        // One field is changed and another cleared before saving.
        relation.findViewById(R.id.tv_save).performClick();
        waitForToast("保存成功");
        // Reopening from home reloads from the server, so the values shown come from what was
        // saved.
        Activity_Relation again = open(home, 4);
        waitFor(() -> text(again, R.id.et_name1).equals("张伟"));
        assertEquals("王母", text(again, R.id.et_name2));
        // an empty field shows the placeholder as a hint, so a save sends it back empty
        assertEquals("", text(again, R.id.et_tel3));
        assertEquals("暂未填写", ((EditText) again.findViewById(R.id.et_tel3)).getHint().toString());
    }

    @Test
    public void noFamilyContacts() throws Exception {
        // The second account has no contacts, which the screen reports by toast.
        open(home("lisi", "654321"), 4);
        waitForToast("无家属信息");
    }
}

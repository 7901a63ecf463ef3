package com.jalroto.underwear;

import static com.jalroto.underwear.AppTestSupport.SERVER;
import static com.jalroto.underwear.AppTestSupport.click;
import static com.jalroto.underwear.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.jalroto.underwear.ui.main.MainAct;
import com.jalroto.underwear.ui.me.AboutAct;
import com.jalroto.underwear.ui.me.CompanyAct;
import com.jalroto.underwear.ui.me.EditUserInfoAct;
import com.jalroto.underwear.ui.me.FeedBackSuccessfulActivity;
import com.jalroto.underwear.ui.me.SendFeedBackAct;
import com.jalroto.underwear.utils.UserUtil;
import com.jalroto.underwear.view.CommonItemView;
import com.jalroto.underwear.view.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Picks the given entry in the bottom picker that the row opens. */
    private void pick(EditUserInfoAct screen, int row, String value) {
        click(screen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PickerView picker = dialog.findViewById(R.id.lv_data);
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void newUserFillsProfileAndItComesBackOnNextOpen() {
        String phone = "13900000001";
        AppTestSupport.signUp(phone, "secret1");
        EditUserInfoAct edit = Robolectric.buildActivity(EditUserInfoAct.class,
                new Intent().putExtra("isNew", true)).setup().get();
        ((CommonItemView) edit.findViewById(R.id.nick_layer)).setInputText("小明");
        click(edit, R.id.bir_layer);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.getDatePicker().updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(edit, R.id.sex_layer, "女");
        pick(edit, R.id.height_layer, "165");
        pick(edit, R.id.weight_layer, "55.5");
        click(edit, R.id.tv_confirm);
        waitFor("profile saved", edit::isFinishing);
        assertEquals(MainAct.class.getName(), AppTestSupport.nextStarted(edit));

        JsonObject stored = SERVER.user(phone);
        assertEquals("小明", stored.get("userName").getAsString());
        assertEquals(2, stored.get("sex").getAsInt());
        assertEquals(165, stored.get("height").getAsInt());
        assertEquals(55.5f, stored.get("weight").getAsFloat(), 0.001);
        assertEquals("1990-05-20", UserUtil.formatBirthday(stored.get("birthday").getAsLong()));

        EditUserInfoAct again = Robolectric.buildActivity(EditUserInfoAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", ((CommonItemView) again.findViewById(R.id.nick_layer)).getInputText());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        AppTestSupport.signUp("13900000002", "secret1");
        SendFeedBackAct feedback = Robolectric.buildActivity(SendFeedBackAct.class).setup().get();
        click(feedback, R.id.sentBt);
        AppTestSupport.waitForToast(feedback.getString(R.string.feedback_empty));
        AppTestSupport.type(feedback, R.id.feedback_content_edit, "心率偶尔跳变");
        click(feedback, R.id.sentBt);
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals(FeedBackSuccessfulActivity.class.getName(), AppTestSupport.nextStarted(feedback));
        assertEquals("心率偶尔跳变", SERVER.feedback().get(SERVER.feedback().size() - 1).get("suggest").getAsString());
    }

    @Test
    public void aboutShowsVersionAndOpensCompanyPage() {
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        assertEquals("1.0.0", ((android.widget.TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.company_item);
        AppTestSupport.next(about, CompanyAct.class);
    }
}

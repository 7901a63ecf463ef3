/*
 * Robolectric tests that drive the profile, feedback, about and main screens through their views
 * and dialogs, then check what reached SERVER or what the screens show. Each test first signs up a
 * fresh phone number through AppTestSupport, so the server has a user for the screen to save to.
 * The private helpers share the dialog-driving steps: `pick` answers one bottom picker,
 * `newProfile` fills every required row on top of it, and `picture` writes solid-colour JPEGs.
 * Solid colours let a later pixel read from the server show which of two pictures was uploaded.
 */
package com.jalroto.underwear;

import static com.jalroto.underwear.AppTestSupport.SERVER;
import static com.jalroto.underwear.AppTestSupport.click;
import static com.jalroto.underwear.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.jalroto.underwear.ui.find.FindDetailAct;
import com.jalroto.underwear.ui.main.FindFrag;
import com.jalroto.underwear.ui.main.IndexFrag;
import com.jalroto.underwear.ui.me.ShowImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Picks the given entry in the bottom picker that the row opens; returns the picker's title. */
    private String pick(EditUserInfoAct screen, int row, String value) {
        // Opening the row shows the picker as the newest dialog, which the next line fetches.
        click(screen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PickerView picker = dialog.findViewById(R.id.lv_data);
        // The value is found by exact text among the displayed entries, so it must be written as
        // shown, for example "55.5" rather than "55".
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The title is read after confirming, so it still comes from the dialog that this row
        // opened.
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The profile screen a new user gets, with the required fields filled in. */
    private EditUserInfoAct newProfile(String sex, String height, String weight) {
        // The `isNew` extra opens the screen in first-time mode, which on success starts MainAct
        // rather than just closing.
        EditUserInfoAct edit = Robolectric.buildActivity(EditUserInfoAct.class,
                new Intent().putExtra("isNew", true)).setup().get();
        ((CommonItemView) edit.findViewById(R.id.nick_layer)).setInputText("小明");
        click(edit, R.id.bir_layer);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the stored birthday formats as
        // 1990-05-20.
        date.getDatePicker().updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(edit, R.id.sex_layer, sex);
        pick(edit, R.id.height_layer, height);
        pick(edit, R.id.weight_layer, weight);
        return edit;
    }

    /** A picture as a file, one solid colour. */
    private static File picture(File file, int color) throws IOException {
        // The crop output path may sit in a directory that does not exist yet, so parents are
        // created first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // One flat colour survives JPEG's lossy compression closely enough for the loose channel
        // checks in the tests.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void newUserFillsProfileAndItComesBackOnNextOpen() {
        String phone = "13900000001";
        AppTestSupport.signUp(phone, "secret1");
        EditUserInfoAct edit = newProfile("女", "165", "55.5");
        // The returned title checks that the hip row opened its own picker rather than a leftover
        // dialog.
        assertEquals("请选择臀围/厘米", pick(edit, R.id.tun_layer, "92"));
        pick(edit, R.id.xiong_layer, "85");
        pick(edit, R.id.yao_layer, "66");
        click(edit, R.id.tv_confirm);
        waitFor("profile saved", edit::isFinishing);
        // A new user's save continues to MainAct.
        assertEquals(MainAct.class.getName(), AppTestSupport.nextStarted(edit));

        JsonObject stored = SERVER.user(phone);
        assertEquals("小明", stored.get("userName").getAsString());
        // Choosing 女 in the sex picker is stored as 2.
        assertEquals(2, stored.get("sex").getAsInt());
        assertEquals(165, stored.get("height").getAsInt());
        // The weight picker offers half kilograms, so the stored value is a float and is compared
        // with a tolerance.
        assertEquals(55.5f, stored.get("weight").getAsFloat(), 0.001);
        assertEquals(92, stored.get("hipline").getAsInt());
        assertEquals(85, stored.get("bust").getAsInt());
        assertEquals(66, stored.get("waistline").getAsInt());
        assertEquals("1990-05-20", UserUtil.formatBirthday(stored.get("birthday").getAsLong()));

        // Opened again without `isNew`, the screen loads the saved profile itself; idling the main
        // looper lets that load reach the views.
        EditUserInfoAct again = Robolectric.buildActivity(EditUserInfoAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", ((CommonItemView) again.findViewById(R.id.nick_layer)).getInputText());
    }

    @Test
    public void feedbackReachesTheServerAndEmptyIsRefused() {
        AppTestSupport.signUp("13900000002", "secret1");
        SendFeedBackAct feedback = Robolectric.buildActivity(SendFeedBackAct.class).setup().get();
        // Sending with an empty text box must show the empty-feedback toast and must not finish
        // the screen.
        click(feedback, R.id.sentBt);
        AppTestSupport.waitForToast(feedback.getString(R.string.feedback_empty));
        AppTestSupport.type(feedback, R.id.feedback_content_edit, "心率偶尔跳变");
        click(feedback, R.id.sentBt);
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals(FeedBackSuccessfulActivity.class.getName(), AppTestSupport.nextStarted(feedback));
        // Only the newest server entry is checked, because earlier tests may have left feedback on
        // the same server.
        assertEquals("心率偶尔跳变", SERVER.feedback().get(SERVER.feedback().size() - 1).get("suggest").getAsString());
    }

    @Test
    public void aboutShowsVersionAndOpensCompanyPage() {
        AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
        // The version label shows the app's version name.
        assertEquals("1.0.0", ((android.widget.TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.company_item);
        AppTestSupport.next(about, CompanyAct.class);
    }

    @Test
    public void mainTabsSwitchAndBodyAndNutritionFollowTheProfile() {
        AppTestSupport.signUp("13900000003", "secret1");
        EditUserInfoAct edit = newProfile("男", "170", "60.0");
        click(edit, R.id.tv_confirm);
        waitFor("profile saved", edit::isFinishing);

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Fragment index = main.getSupportFragmentManager().findFragmentByTag(IndexFrag.class.getName());
        // Weight 60 kg at 170 cm gives 60 / 1.7² = 20.76, which is shown rounded to one decimal as
        // 20.8.
        click(main, R.id.status_layer);
        assertEquals("20.8", text(main, R.id.tv_bmi));
        click(main, R.id.nav_find);
        // Switching tabs hides the previous fragment rather than removing it, so the same
        // IndexFrag instance is checked.
        assertTrue(index.isHidden());
        // 66 + 13.5 * 60 + 5 * 170 - 6.8 * age, times 1.375 * 0.85
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
        // 66 + 810 + 850 = 1726 before the age term, so the expected figure is (1726 − 6.8·age) ×
        // 1.375 × 0.85, truncated to an int; age is the year difference alone, ignoring the May
        // birthday.
        assertEquals(String.valueOf((int) ((1726 - 6.8f * age) * 1.375 * 0.85)), text(main, R.id.tv_kcal));
        click(main, R.id.read_1);
        FindDetailAct article = AppTestSupport.next(main, FindDetailAct.class);
        // The first reading item opens an article whose WebView loads an external page.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.wb_asset_web)).getLastLoadedUrl().startsWith("https://mp.weixin.qq.com/"));

        click(main, R.id.nav_me);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FindFrag.class.getName()).isHidden());
        click(main, R.id.tv_edit_info);
        EditUserInfoAct again = AppTestSupport.next(main, EditUserInfoAct.class);
        // Saving 70 kg from the me tab must change the find tab's figure without restarting
        // MainAct.
        pick(again, R.id.weight_layer, "70.0");
        click(again, R.id.tv_confirm);
        waitFor("profile saved", again::isFinishing);
        assertEquals(70f, SERVER.user("13900000003").get("weight").getAsFloat(), 0.001);
        click(main, R.id.nav_find);
        // At 70 kg the base becomes 66 + 945 + 850 = 1861, with the same age and activity factors
        // as before.
        assertEquals(String.valueOf((int) ((1861 - 6.8f * age) * 1.375 * 0.85)), text(main, R.id.tv_kcal));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedWithTheProfile() throws IOException {
        AppTestSupport.signUp("13900000004", "secret1");
        // The permission is granted up front, so picking a photo goes straight to the gallery with
        // no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditUserInfoAct edit = newProfile("女", "165", "55.5");
        click(edit, R.id.iv_head);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        // Choosing "pick photo" in the head popup starts a gallery ACTION_PICK for a result.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = picture(new File(edit.getCacheDir(), "photo.jpg"), Color.RED);
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After the gallery result, the screen starts a crop request whose `output` extra names
        // the file it will read back.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // A blue picture stands in for the crop at that path, distinct from the red gallery photo,
        // so the uploaded icon shows which file was sent.
        picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()), Color.BLUE);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(((ImageView) edit.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);

        // a check that fails after the picture is uploaded leaves the screen usable
        ((CommonItemView) edit.findViewById(R.id.nick_layer)).setInputText("");
        click(edit, R.id.tv_confirm);
        // Clearing the nickname makes the save fail its check after the avatar has already been
        // uploaded.
        AppTestSupport.waitForToast("请输入昵称");
        // The loading overlay must be hidden again after that failure, or the screen would stay
        // blocked.
        assertEquals(View.GONE, edit.findViewById(R.id.loadingPager).getVisibility());
        ((CommonItemView) edit.findViewById(R.id.nick_layer)).setInputText("小明");
        click(edit, R.id.tv_confirm);
        waitFor("profile saved", edit::isFinishing);
        String icon = SERVER.user("13900000004").get("icon").getAsString();
        int pixel = serverPicture(icon).getPixel(5, 5);
        // A blue pixel on the server icon proves the cropped file was uploaded, not the red
        // original.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void feedbackCarriesThePictureLeftAfterOneIsRemoved() throws IOException {
        AppTestSupport.signUp("13900000005", "secret1");
        SendFeedBackAct feedback = Robolectric.buildActivity(SendFeedBackAct.class).setup().get();
        RecyclerView images = feedback.findViewById(R.id.image_lists);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Idling lets the RecyclerView lay out the newly added picture before the next click.
            shadowOf(Looper.getMainLooper()).idle();
            // The last child is the add tile, so each pass adds one picture: red first, then blue.
            images.getChildAt(images.getChildCount() - 1).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
            File file = picture(new File(feedback.getCacheDir(), color + ".jpg"), color);
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first child is the red picture; clicking it opens the image viewer for a result.
        images.getChildAt(0).performClick();
        Intent show = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
        // The right-hand button asks for a delete, and the positive action of the MaterialDialog
        // confirms it.
        click(viewer, R.id.right_layer);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(viewer.isFinishing());
        // The viewer's result is passed back by hand, since the two activities are built
        // separately and nothing links them.
        shadowOf(feedback).receiveResult(show, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        AppTestSupport.type(feedback, R.id.feedback_content_edit, "佩戴后心率不显示");
        int sent = SERVER.feedback().size();
        click(feedback, R.id.sentBt);
        // A second tap arrives while the picture is still uploading and must not post the feedback
        // twice.
        click(feedback, R.id.sentBt); // a second tap while the picture uploads
        waitFor("feedback sent", feedback::isFinishing);
        // The extra time gives a duplicate post the chance to arrive before the count is checked.
        AppTestSupport.runFor("any later post", 1000);
        assertEquals(sent + 1, SERVER.feedback().size());
        JsonArray urls = SERVER.feedback().get(SERVER.feedback().size() - 1).getAsJsonArray("pictureurl");
        assertEquals(1, urls.size());
        int pixel = serverPicture(urls.get(0).getAsString()).getPixel(5, 5);
        // The single remaining URL shows a blue picture, so the deleted red one was dropped before
        // upload.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    private static Bitmap serverPicture(String url) throws IOException {
        // Downloads the file at the URL from the server and decodes it into a Bitmap.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests for the guidance page of inquiry 20001, built on the Guide helpers. Guide.open
 * waits for the owner-ID line, addDrugs stands in for the host's drug picker, and leaveAndReturn
 * pauses and resumes the page so the draft reloads. Results are read back either from the
 * gateway's stored chsRx data (Guide.stored) or from the draft query (Guide.draft). The tests
 * cover draft reuse, word suggestions, the weight input limits, adding, editing and deleting
 * drugs, the checks made before submitting, the confirm sheet and its survival across rotation,
 * and saving on pause and back.
 */
package com.jd.dh.chatting_shougang.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.GuideSuggestionListActivity;
import com.jd.dh.chatting_shougang.fragment.BottomOpenRxDetailFragment;
import com.jd.dh.chatting_shougang.guid_suggestion.GuidSuggestionActivity;
import com.jd.dh.host.server.GatewayServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class GuidSuggestionTest extends StandInCase {

    private static EditText field(ActivityController<GuidSuggestionActivity> page, int id) {
        return page.get().findViewById(id);
    }

    private static boolean shows(ActivityController<GuidSuggestionActivity> page, String text) {
        return Pages.visibleTexts(page.get()).contains(text);
    }

    /**
     * Idles after the click so that work posted by the click handler has run before the caller
     * makes its assertions.
     */
    private static void click(ActivityController<GuidSuggestionActivity> page, int id) {
        page.get().findViewById(id).performClick();
        Pages.idle();
    }

    /**
     * The drugs are added to the draft before the page opens, so they appear on its first load;
     * draftId and open both refer to the same draft, as the single-draft test below shows.
     */
    private static ActivityController<GuidSuggestionActivity> openWith(long... drugs) {
        Guide.addDrugs(Guide.draftId(20001), drugs);
        return Guide.open(20001);
    }

    @Test
    public void opensTheInquirysDraftOnce() {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        assertTrue(Pages.visibleTexts(page.get()).containsAll(Arrays.asList("Mimi British Shorthair cat", "雌性", "2岁3个月",
                "neutered", "vaccinated", "宠物主ID：user_pin_40001", "4.2", "+ 添加药品")));
        Guide.leaveAndReturn(page, () -> shows(page, "宠物主ID：user_pin_40001"));
        // Counts stored drafts for inquiry 20001 after one open and one leave-and-return; exactly
        // one means reopening reuses the draft and does not create another.
        long drafts = GatewayServer.data().getAsJsonArray("chsRx").asList().stream()
                .filter(rx -> rx.getAsJsonObject().get("diagId").getAsLong() == 20001).count();
        assertEquals(1, drafts);
    }

    @Test
    public void diseaseSuggestionReplacesTheLastWord() {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        EditText ill = field(page, R.id.activity_guid_suggestion_pet_ill_et);
        // Only the last word, "gas", is matched, so "Acute gastritis" is offered and "Indigestion"
        // is not.
        ill.setText("Vomiting gas");
        assertTrue(Guide.until(() -> shows(page, "Acute gastritis")));
        assertFalse(shows(page, "Indigestion"));
        ((View) Guide.withText(page.get().getWindow().getDecorView(), "Acute gastritis").getParent()).performClick();
        // Picking the row replaces "gas" with the suggestion and adds a space, giving "Vomiting
        // Acute gastritis ", and the list then closes.
        assertEquals("Vomiting Acute gastritis ", ill.getText().toString());
        assertFalse(shows(page, "Acute gastritis"));
    }

    @Test
    public void symptomSuggestionReplacesTheLastWord() {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        EditText symptom = field(page, R.id.activity_guid_suggestion_pet_symptom_et);
        // The partial last word "Vom" becomes "Vomiting ", while the earlier word "Itching" is
        // left as it is.
        symptom.setText("Itching Vom");
        assertTrue(Guide.until(() -> shows(page, "Vomiting")));
        ((View) Guide.withText(page.get().getWindow().getDecorView(), "Vomiting").getParent()).performClick();
        assertEquals("Itching Vomiting ", symptom.getText().toString());
    }

    @Test
    public void weightOver200OrWithThreeDecimalsIsCut() {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        EditText weight = field(page, R.id.activity_guid_suggestion_pet_weight_et);
        // 250 exceeds the 200 kg limit: the range toast appears and the last typed character is
        // dropped, giving "25".
        weight.setText("250");
        Pages.idle();
        assertEquals("请输入正确体重，范围为0-200kg", ShadowToast.getTextOfLatestToast());
        assertEquals("25", weight.getText().toString());
        // No idle is needed here: the third decimal is already cut when setText returns, so 12.345
        // becomes 12.34.
        weight.setText("12.345");
        assertEquals("12.34", weight.getText().toString());
    }

    @Test
    public void addDrugOpensThePickerAndTheDraftShowsWhatItAdded() throws Exception {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        long rxId = Guide.draftId(20001);
        click(page, R.id.activity_guid_suggestion_add_drug_ll);
        // The add-drug click starts a view Intent for the host's web picker, carrying this draft's
        // id and the inquiry id.
        Intent picker = shadowOf(page.get()).getNextStartedActivity();
        assertTrue(Guide.opensWeb(picker, "https://app.example/petdoctor/doctocreate/commodityList?sence=2&comprehensiveRxId="
                + rxId + "&diagId=20001"));
        // The picker's effect is reproduced on the server: 72001 is listed under the prescription
        // heading with its price and 72003 under the other-goods heading once the page reloads.
        Guide.addDrugs(rxId, 72001, 72003);
        Guide.leaveAndReturn(page, () -> shows(page, "Maropitant tablets 16mg"));
        assertTrue(Pages.visibleTexts(page.get()).containsAll(Arrays.asList("处方药", "Maropitant tablets 16mg",
                "¥89.00", "其他商品", "Probiotic powder for cats", "+ 添加药品")));
    }

    @Test
    public void drugTapOpensTheProductAndEditOpensTheDosagePage() throws Exception {
        ActivityController<GuidSuggestionActivity> page = openWith(72001);
        Guide.withText(page.get().getWindow().getDecorView(), "编辑").performClick();
        assertTrue(Guide.opensWeb(shadowOf(page.get()).getNextStartedActivity(),
                "https://app.example/petdoctor/doctocreate/usageDosage?comprehensiveRxId=" + Guide.draftId(20001) + "&rxDrugId=72001"));
        RecyclerView rx = page.get().findViewById(R.id.activity_guid_suggestion_pet_rx_rv);
        // The row tap opens product page 73001, an id that differs from the drug id 72001 used by
        // the edit link above.
        rx.getChildAt(0).performClick();
        assertTrue(Guide.opensWeb(shadowOf(page.get()).getNextStartedActivity(), "https://item.example/product/73001.html"));
    }

    @Test
    public void deleteAsksThenRemovesTheDrug() {
        ActivityController<GuidSuggestionActivity> page = openWith(72001, 72003);
        long rxId = Guide.draftId(20001);
        RecyclerView rx = page.get().findViewById(R.id.activity_guid_suggestion_pet_rx_rv);
        // The first row holds 72001; confirming the dialog removes it, the prescription heading
        // goes with it, and 72003 stays.
        rx.getChildAt(0).findViewById(R.id.chatting_adapter_item_drug_delete_iv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Guide.texts(dialog.getWindow().getDecorView()).contains("确认删除该商品？"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Guide.until(() -> !shows(page, "Maropitant tablets 16mg")));
        assertFalse(shows(page, "处方药"));
        assertTrue(shows(page, "Probiotic powder for cats"));
        // The draft's list read here is empty once 72001 is gone, even though 72003 is still
        // shown.
        assertEquals(0, Guide.draft(rxId).getPomDrugVOList().size());
    }

    @Test
    public void openRefusesAnIncompleteDraft() {
        // The checks run in this order: a missing disease, then a blank weight, then a weight out
        // of range (0 is rejected), then incomplete dosage for an added drug.
        ActivityController<GuidSuggestionActivity> page = openWith(72002);
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertEquals("请填写疑似疾病", ShadowToast.getTextOfLatestToast());
        field(page, R.id.activity_guid_suggestion_pet_ill_et).setText("Indigestion");
        field(page, R.id.activity_guid_suggestion_pet_weight_et).setText("");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertEquals("请完善宠物体重信息", ShadowToast.getTextOfLatestToast());
        field(page, R.id.activity_guid_suggestion_pet_weight_et).setText("0");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertEquals("请输入正确体重，范围为0-200kg", ShadowToast.getTextOfLatestToast());
        // 72001 is added after the field checks pass, and its dosage is not filled in; the weight
        // goes back to 4.2 only after the reload.
        Guide.addDrugs(Guide.draftId(20001), 72001);
        Guide.leaveAndReturn(page, () -> shows(page, "Maropitant tablets 16mg"));
        field(page, R.id.activity_guid_suggestion_pet_weight_et).setText("4.2");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertEquals("药品的用法用量信息不全，请点击“编辑”进行补充", ShadowToast.getTextOfLatestToast());
        // A refused submit never adds the confirm sheet to the fragment manager.
        assertEquals(null, sheet(page));
    }

    /** Enters the diagnosis and opens the confirm sheet for the draft's drug 72002; answers the sheet's view. */
    private static View openConfirmSheet(ActivityController<GuidSuggestionActivity> page) {
        field(page, R.id.activity_guid_suggestion_pet_ill_et).setText("Indigestion");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        // The sheet's fragment is attached before its content is loaded, so the wait lasts until
        // the draft's drug 72002 shows up in its view.
        assertTrue(Guide.until(() -> sheet(page) != null && Guide.texts(sheet(page).getView()).contains("Famotidine tablets 10mg")));
        return sheet(page).getView();
    }

    @Test
    public void prescriptionDrugsOpenTheConfirmSheetWhichSubmits() {
        ActivityController<GuidSuggestionActivity> page = openWith(72002);
        long rxId = Guide.draftId(20001);
        View sheetView = openConfirmSheet(page);
        assertTrue(Guide.texts(sheetView).containsAll(Arrays.asList("Mimi British Shorthair cat", "性别：雌性", "年龄：2岁3个月",
                "体重：4.2kg", "宠物主ID：user_pin_40001", "Indigestion")));
        // Submitting from the sheet finishes the page and marks the stored guidance as submitted,
        // with the entered disease saved as diagResult.
        Guide.withText(sheetView, "开具处方").performClick();
        assertTrue(Guide.until(() -> page.get().isFinishing()));
        assertTrue(Guide.stored(rxId).get("submitted").getAsBoolean());
        assertEquals("Indigestion", Guide.stored(rxId).get("diagResult").getAsString());
    }

    @Test
    public void closingTheSheetBeforeTheAnswerShowsNoNetworkError() {
        ActivityController<GuidSuggestionActivity> page = openWith(72002);
        long rxId = Guide.draftId(20001);
        View sheetView = openConfirmSheet(page);
        // The submit is clicked and the sheet closed inside this block, so the sheet is already
        // gone when the submit's answer is handled.
        Pages.withAnswersHeld(() -> {
            Guide.withText(sheetView, "开具处方").performClick();
            sheetView.findViewById(R.id.bottom_dialog_rx_detail_close_iv).performClick();
            Pages.idle();
        });
        // The submission still goes through, and closing the sheet early must not lead to a
        // network-error toast.
        assertTrue(Guide.stored(rxId).get("submitted").getAsBoolean());
        assertFalse("a network error shown for a submitted prescription", ShadowToast.showedToast("网络异常，请稍后再试"));
    }

    @Test
    public void confirmSheetComesBackAfterTheScreenTurns() {
        ActivityController<GuidSuggestionActivity> page = openWith(72002);
        field(page, R.id.activity_guid_suggestion_pet_ill_et).setText("Indigestion");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertTrue(Guide.until(() -> sheet(page) != null && Guide.texts(sheet(page).getView()).contains("Famotidine tablets 10mg")));
        // Switching to landscape recreates the activity; page.get() is read again inside the
        // condition, so it looks at the restored sheet's new view.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        assertTrue(Guide.until(() -> sheet(page) != null && sheet(page).getView() != null
                && Guide.texts(sheet(page).getView()).contains("Famotidine tablets 10mg")));
    }

    private static Fragment sheet(ActivityController<GuidSuggestionActivity> page) {
        // Returns the first BottomOpenRxDetailFragment on the page, or null when no sheet is
        // attached.
        return page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomOpenRxDetailFragment).findFirst().orElse(null);
    }

    @Test
    public void otherGoodsOnlyAreSubmittedAtOnceAndListed() {
        ActivityController<GuidSuggestionActivity> page = openWith(72003);
        // With only other goods there is no confirm sheet and the page submits straight away; with
        // the disease empty, that submit fails with a toast.
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertTrue(Guide.until(() -> "提交处方失败".equals(ShadowToast.getTextOfLatestToast())));
        field(page, R.id.activity_guid_suggestion_pet_ill_et).setText("Ear mites");
        click(page, R.id.activity_guid_suggestion_rx_tv);
        assertTrue(Guide.until(() -> page.get().isFinishing()));
        Activity list = Pages.start(new Intent(RuntimeEnvironment.getApplication(), GuideSuggestionListActivity.class));
        // The list shows the disease with a full stop added, "Ear mites.".
        assertTrue(Guide.until(() -> Pages.visibleTexts(list).contains("Ear mites.")));
    }

    @Test
    public void leavingSavesTheDraftAndBackSavesThenCloses() {
        ActivityController<GuidSuggestionActivity> page = Guide.open(20001);
        long rxId = Guide.draftId(20001);
        field(page, R.id.activity_guid_suggestion_pet_ill_et).setText("Ear mites");
        field(page, R.id.activity_guid_suggestion_pet_symptom_et).setText("Itching");
        field(page, R.id.activity_guid_suggestion_pet_weight_et).setText("4.5");
        // Pausing alone saves the fields to the draft; the weight is stored with its unit, so
        // "4.5" becomes "4.5kg".
        page.pause();
        assertTrue(Guide.until(() -> "Ear mites".equals(Guide.draft(rxId).getDiagResult())));
        assertEquals("Itching", Guide.draft(rxId).getSyndromeIdentifying());
        assertEquals("4.5kg", Guide.draft(rxId).getPatientWeight());
        page.resume();
        // The result is not asserted; this only waits for the resumed page to show the reloaded
        // draft before the next field is edited.
        Guide.until(() -> shows(page, "Ear mites"));
        field(page, R.id.activity_guid_suggestion_pet_suggestion_et).setText("Clean the ears daily");
        // The back button saves the suggestion text too before the page finishes, and reopening
        // shows every saved field, with the weight shown as "4.5".
        click(page, R.id.title_back);
        assertTrue(Guide.until(() -> page.get().isFinishing()));
        assertEquals("Clean the ears daily", Guide.draft(rxId).getNoticeInfo());
        ActivityController<GuidSuggestionActivity> again = Guide.open(20001);
        List<String> texts = Pages.visibleTexts(again.get());
        assertTrue(texts.containsAll(Arrays.asList("Ear mites", "Itching", "Clean the ears daily", "4.5")));
    }
}

/*
 * Covers the exams page, the tests web page and its JavaScript bridge, and taking a test. Taking a
 * test means answering, moving between questions, submitting, the score screen and the marked
 * solution. It also covers refusals: no attempts left, an unknown test, an empty test list and a
 * retry after a refused submit. Each test logs in itself, and test data is changed directly in the
 * portal's "tests" array to force the refusals.
 */
package com.app.spardhamantraacademy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.spardhamantraacademy.Fragments.FragmentExam;
import com.app.spardhamantraacademy.Fragments.FragmentTests;
import com.app.spardhamantraacademy.activities.ExamsActivity;
import com.app.spardhamantraacademy.activities.NavigationDrawerActivity;
import com.app.spardhamantraacademy.activities.TestActivity;
import com.app.spardhamantraacademy.activities.TestSolutionActivity;
import com.app.spardhamantraacademy.activities.TestSubmissionActivity;
import com.app.spardhamantraacademy.utilities.WebAppInterface;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PortalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestsTest extends PhoneTest {
    private String userId;

    @Before
    public void setUp() {
        // Only creates the account; each test logs in on its own, since one of them starts from
        // the main screen.
        userId = TestSupport.account("Ravi", "Kumar", "9876543210");
    }

    private static Intent takeTest(String testId) {
        // "key_test_data" carries the test id, or "[]" for no test.
        return new Intent().putExtra("key_test_data", testId).putExtra("key_test_name", "Science Quiz");
    }

    private static void choose(TestActivity test, int option) {
        // The option index counts from 0, so choose(test, 2) checks the third radio button.
        int[] options = {R.id.radio_option1, R.id.radio_option2, R.id.radio_option3, R.id.radio_option4, R.id.radio_option5};
        ((RadioButton) test.findViewById(options[option])).setChecked(true);
    }

    private static String question(TestActivity test) {
        return ((TextView) test.findViewById(R.id.txt_question)).getText().toString();
    }

    @Test
    public void theExamsScreenLoadsTheExamsPageFromTheTileAndTheDrawer() {
        NavigationDrawerActivity main = TestSupport.mainScreen("9876543210");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exam, 0);
        ExamsActivity exams = TestSupport.start(ExamsActivity.class, TestSupport.nextStarted(main));
        assertTrue(exams.getSupportFragmentManager().findFragmentById(R.id.fragment1) instanceof FragmentExam);
        WebView page = exams.findViewById(R.id.webview_about_us);
        assertEquals("http://tests.example/Exam.aspx", shadowOf(page).getLastLoadedUrl());
        // The loaded URL must equal the homepage_exam string resource as well as the literal
        // above.
        assertEquals(application.getString(R.string.homepage_exam), shadowOf(page).getLastLoadedUrl());

        // A one-element array lets the lambda store the Uris the chooser delivers.
        Uri[][] picked = new Uri[1][];
        // Acts as the page's file input: the chrome client must start an ACTION_GET_CONTENT picker
        // for a result.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> picked[0] = value, null);
        Intent chooser = shadowOf(exams).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Returning the picked image must reach the callback as the first Uri.
        shadowOf(exams).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/7")));
        assertEquals(Uri.parse("content://media/images/7"), picked[0][0]);
    }

    @Test
    public void theTestsPageListsTheCoursesTestsAndItsBridgeOpensOne() {
        NavigationDrawerActivity main = TestSupport.mainScreen("9876543210");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_test));
        TestSupport.waitFor(() -> main.getCurrentFragment() instanceof FragmentTests);
        WebView page = main.findViewById(R.id.webview_faq);
        String url = shadowOf(page).getLastLoadedUrl();
        // The tests page URL carries the user id and the phone's device id.
        assertTrue(url, url.startsWith("https://learning-portal.example/web/showdetails.aspx?reg_id=" + userId + "&imei_no=" + TestSupport.DEVICE_ID));
        DrawerPagesTest.assertCertificateErrorEndsTheWait(page);

        Map<String, String> query = new HashMap<>();
        // Each pair is split at its first "=" only, so values holding "=" stay whole; the map asks
        // the portal for the same page.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            query.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        String html = (String) PortalServer.api.page("/web/showdetails.aspx", query).body;
        // Finds the first Android.openActivity call in the page's HTML and its three quoted
        // arguments.
        Matcher link = Pattern.compile("Android.openActivity\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(html);
        assertTrue(link.find());
        assertEquals("501", link.group(1));
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).openActivity(link.group(1), link.group(2), link.group(3));
        Intent test = TestSupport.nextStarted(main);
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("Science Quiz", test.getStringExtra("key_test_name"));
    }

    @Test
    public void aTestIsAnsweredSubmittedScoredAndItsSolutionMarked() {
        TestSupport.logIn("9876543210");
        TestActivity test = Robolectric.buildActivity(TestActivity.class, takeTest("501")).setup().get();
        TestSupport.waitFor(() -> question(test).equals("What splits white light into colours?"));
        // Options show a letter and "- " before their text.
        assertEquals("A- A prism", ((RadioButton) test.findViewById(R.id.radio_option1)).getText().toString());
        // The first question leaves the fourth option hidden.
        assertEquals(View.GONE, test.findViewById(R.id.radio_option4).getVisibility());
        // Question 1 is skipped. Question 2 gets the third option; question 3 gets the second;
        // going back shows question 2's choice kept.
        TestSupport.click(test.findViewById(R.id.btn_next));
        assertEquals("Which gas do plants take in?", question(test));
        choose(test, 2);
        TestSupport.click(test.findViewById(R.id.btn_next));
        choose(test, 1);
        TestSupport.click(test.findViewById(R.id.btn_previous));
        assertTrue(((RadioButton) test.findViewById(R.id.radio_option3)).isChecked());
        // Tapping the third number in the question list jumps to question 3.
        TestSupport.click(TestSupport.row((RecyclerView) test.findViewById(R.id.recycler_view_question), 2).findViewById(R.id.txt_question_id));
        assertEquals("How many planets orbit the Sun?", question(test));

        // The action_edt_address menu item submits the test.
        shadowOf(test).clickMenuItem(R.id.action_edt_address);
        TestSubmissionActivity result = TestSupport.start(TestSubmissionActivity.class, TestSupport.nextStarted(test));
        // Skipped question 1 and wrong question 2 score 0; question 3 scores 1, giving "1/3".
        assertEquals("1/3", ((TextView) result.findViewById(R.id.txt_score_total)).getText().toString());
        assertEquals(application.getString(R.string.score_improvement), ((TextView) result.findViewById(R.id.txt_remarks)).getText().toString());

        TestSupport.click(result.findViewById(R.id.btn_solution));
        TestSolutionActivity solution = TestSupport.start(TestSolutionActivity.class, TestSupport.nextStarted(result));
        View unanswered = TestSupport.row((RecyclerView) solution.findViewById(R.id.recycler_view_question), 0);
        assertFalse(((RadioButton) unanswered.findViewById(R.id.radio_option4)).isChecked());
        // The unanswered question has nothing checked and no remark image.
        assertNull(((ImageView) unanswered.findViewById(R.id.img_remark4)).getDrawable());
        View wrong = TestSupport.row((RecyclerView) solution.findViewById(R.id.recycler_view_question), 1);
        assertTrue(((RadioButton) wrong.findViewById(R.id.radio_option3)).isChecked());
        // The chosen wrong option is marked wrong, and the correct second option is marked
        // correct.
        assertEquals(R.drawable.icon_testick_wrong, shadowOf(((ImageView) wrong.findViewById(R.id.img_remark3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_testick_correct, shadowOf(((ImageView) wrong.findViewById(R.id.img_remark2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRetryAfterARefusedSubmitSendsEachAnswerOnce() {
        TestSupport.logIn("9876543210");
        TestActivity test = Robolectric.buildActivity(TestActivity.class, takeTest("502")).setup().get();
        TestSupport.waitFor(() -> question(test).startsWith("Which part"));
        choose(test, 1);
        // Index 1 of the portal's tests array is test 502; setting its attempts to 0 after
        // answering makes the submit be refused.
        JsonObject polity = PortalServer.api.data.getAsJsonArray("tests").get(1).getAsJsonObject();
        polity.addProperty("attempts_allowed", 0);
        // Menu clicks skip TestSupport.click, so the one-second tap guard is idled here by hand.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(test).clickMenuItem(R.id.action_edt_address);
        assertEquals("You have used every attempt of this test", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        polity.addProperty("attempts_allowed", 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(test).clickMenuItem(R.id.action_edt_address);
        TestSubmissionActivity result = TestSupport.start(TestSubmissionActivity.class, TestSupport.nextStarted(test));
        // The expected "1/2" rests on the refused first submit leaving no answer to be counted a
        // second time.
        assertEquals("1/2", ((TextView) result.findViewById(R.id.txt_score_total)).getText().toString());
    }

    @Test
    public void noTestOrNoAttemptsLeftShowTheirMessages() {
        TestSupport.logIn("9876543210");
        TestActivity none = Robolectric.buildActivity(TestActivity.class, takeTest("[]")).setup().get();
        // "[]" shows the no-test layout.
        assertTrue(none.findViewById(R.id.layout_no_test).isShown());
        TestActivity unknown = Robolectric.buildActivity(TestActivity.class, takeTest("599")).setup().get();
        // An unknown id brings the portal's "No such item" message.
        assertEquals("No such item", TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(unknown).clickMenuItem(R.id.action_edt_address);
        // Submitting the unknown test afterwards shows no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the first test's attempts at 0, opening test 501 shows the limit message at once.
        PortalServer.api.data.getAsJsonArray("tests").get(0).getAsJsonObject().addProperty("attempts_allowed", 0);
        Robolectric.buildActivity(TestActivity.class, takeTest("501")).setup();
        assertEquals(application.getString(R.string.msg_test_limit_exceed), TestSupport.dialogMessage());
    }
}

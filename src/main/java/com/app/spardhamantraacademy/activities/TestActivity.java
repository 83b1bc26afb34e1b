/*
 * Loads a test's questions from the server, shows them one at a time with up to five radio
 * options, records the chosen option for each question, and submits all answers. init reads the
 * test id from the intent extras and either shows a no-test layout or calls createTest, whose
 * reply arrives in onGotResponse; that fills the question list and shows the first question
 * through setAnswer. The next and previous buttons move the shared static index and call setAnswer
 * again, which restores any saved choice and attaches a listener that records new choices in the
 * static recordedAnswers array through addAnswerMark. The submit menu item merges recordedAnswers
 * with blank entries for unanswered questions and sends them, and a successful reply opens the
 * submission screen with the answer counts.
 */
package com.app.spardhamantraacademy.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterQuestion;
import com.app.spardhamantraacademy.Model.TestData;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.networking.APIClient;
import com.app.spardhamantraacademy.networking.CommunicationWorkerDelegate;
import com.app.spardhamantraacademy.utilities.Constant;
import com.app.spardhamantraacademy.utilities.EncryptDecrypt;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends ScreenSecurity implements CommunicationWorkerDelegate,View.OnClickListener {

    /**
     * Position in questions of the question on screen; it is static so the static setAnswer can
     * set it, and next wraps it from the last question back to 0.
     */
    public static int index;
    JSONArray resultAnswers;
    String attemptId;
    String questionsJson;
    static JSONObject blankAnswer;

    public static TextView txtQuestion;
    private static boolean flagChecked = true;
    public static RadioButton radioButton1, radioButton2, radioButton3, radioButton4, radioButton5;
    ArrayList<TestData> questions, currentQuestions;

    AdapterQuestion questionAdapter;
    static RadioGroup answerGroup;
    RecyclerView questionRecycler;
    /**
     * One JSON object per answered question, holding answer, option ("option0" to "option4") and
     * question_id; addAnswerMark replaces a question's entry, setAnswer reads it back, and submit
     * merges it with blanks.
     */
    static JSONArray recordedAnswers;
    SharedPreferencesUtility preferences;
    String userId;
    Button btnNext, btnPrevious;
    Utils utils;
    String subjectId, testId, testName, testInstruction;
    Bundle extras;
    ProgressDialogue progressDialog;
    boolean noTest =false;
    boolean isSubmitted=false;
    /**
     * Shared by the navigation buttons (500 ms guard) and the submit item (1000 ms guard), so a
     * button tap also delays a submit tap that follows it.
     */
    public long bLastClickTime = 0;
    JSONArray blankAnswers;
    RelativeLayout layoutNoTest, layoutTest;
    /**
     * Set from the testAttempts field of the questions reply: any value other than "[]" makes it
     * true.
     */
    boolean hasAttempts = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        try {
           init();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires views and listeners and resets answer state, then uses the key_test_data extra to pick
     * a layout; it runs after setContentView because every findViewById here needs the
     * activity_test layout.
     */
    private void init() throws JSONException {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.test);

        utils = new Utils(this);
        progressDialog = new ProgressDialogue();
        preferences = new SharedPreferencesUtility(this);
        // Empty string when no user id is stored; the value is sent as reg_id with each request.
        userId = preferences.getString("key_user_id", "");
        extras = getIntent().getExtras();
        questions = new ArrayList<>();
        currentQuestions = new ArrayList<>();
        subjectId = extras.getString("key_subject_id", "");
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        txtQuestion = findViewById(R.id.txt_question);

        answerGroup = findViewById(R.id.radio_group_answer);
        questionRecycler = findViewById(R.id.recycler_view_question);
        questionRecycler.setHasFixedSize(true);
        questionRecycler.setLayoutManager(new LinearLayoutManager(TestActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // recordedAnswers is static, so replacing it here keeps answers left from an earlier test
        // out of this one.
        recordedAnswers = new JSONArray();
        resultAnswers = new JSONArray();

        radioButton1 = findViewById(R.id.radio_option1);
        radioButton2 = findViewById(R.id.radio_option2);
        radioButton3 = findViewById(R.id.radio_option3);
        radioButton4 = findViewById(R.id.radio_option4);
        radioButton5 = findViewById(R.id.radio_option5);

        layoutNoTest = findViewById(R.id.layout_no_test);
        layoutTest = findViewById(R.id.layout_test);

        if (extras!=null) {
            String tId = extras.getString("key_test_data", "");
            // A literal "[]" means the subject has no test: the test layout is hidden, noTest
            // switches the menu, and no request is made. Any other value is used as the test id
            // itself.
            if (tId.equalsIgnoreCase("[]")) {
                layoutTest.setVisibility(View.GONE);
                layoutNoTest.setVisibility(View.VISIBLE);
                noTest = true;
                // Rebuilds the options menu so onCreateOptionsMenu sees noTest as true.
                invalidateOptionsMenu();
            } else {
                layoutTest.setVisibility(View.VISIBLE);
                layoutNoTest.setVisibility(View.GONE);
                testName = extras.getString("key_test_name", "");
                testInstruction = extras.getString("key_test_instruction", "");
                testId = tId;
                // When true, the user is sent to TestAttemptActivity with the same test data
                // instead of loading questions.
                if (hasAttempts) {
                    startActivity(new Intent(TestActivity.this, TestAttemptActivity.class).putExtra("key_test_data",tId));

                } else {
                    createTest();
                }


            }
        }
    }

    /**
     * Shows the progress dialog and requests the questions, passing every parameter through
     * EncryptDecrypt.aesEnc_CBC; onGotResponse matches the reply by the Test/GetTestQuestions code
     * and dismisses the dialog first.
     */
    private void createTest() {
        progressDialog.onCreateDialog(this);
        progressDialog.show();
        HashMap<String, String> contentParamHashMap = new HashMap<>();
        contentParamHashMap.put("test_id", EncryptDecrypt.aesEnc_CBC(testId));
        contentParamHashMap.put("imei_no", EncryptDecrypt.aesEnc_CBC(Utils.getIMEI(getApplicationContext())));
        contentParamHashMap.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));

        new APIClient(contentParamHashMap, "Test/GetTestQuestions", this, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows the question data at position i: it clears the group, restores any saved choice, fills
     * the five option buttons and attaches a listener that records later choices. Exceptions
     * inside are caught and ignored. The KITKAT requirement comes from addAnswerMark, which the
     * listener calls.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void setAnswer(TestData data, int i) throws JSONException {
        try {

            // clearCheck runs while the previous question's listener is still attached; that
            // listener receives -1 and returns without recording, so the earlier answer stays in
            // recordedAnswers.
            answerGroup.clearCheck();

            // Looks for this question's saved entry. It runs before the new listener is attached,
            // so checking the restored button does not record the choice a second time.
            for (int l = 0; l < recordedAnswers.length(); l++) {

                try {
                    JSONObject jsonObject = recordedAnswers.getJSONObject(l);
                    String id = jsonObject.getString("question_id");
                    if (data.getQuestion_id().equalsIgnoreCase(id)) {
                        String d = jsonObject.getString("option");
                        // The digit that ends the option picks the button, e.g. "option3" gives 3
                        // and checks radio_option4; only single digits 0 to 4 are matched.
                        int j = Integer.parseInt(d.substring(d.length() - 1));
                        if (j == 0)
                            answerGroup.check(R.id.radio_option1);
                        else if (j == 1)
                            answerGroup.check(R.id.radio_option2);
                        else if (j == 2)
                            answerGroup.check(R.id.radio_option3);
                        else if (j == 3)
                            answerGroup.check(R.id.radio_option4);
                        else if (j == 4)
                            answerGroup.check(R.id.radio_option5);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            index = i;
            txtQuestion.setText(data.getQuestion().trim());
            // A blank option text hides its button, so a question with three options shows only A
            // to C; the "A- " style prefix set here is what the listener later splits off.
            if (!data.getOption1().trim().isEmpty()) {
                ((RadioButton) answerGroup.getChildAt(0)).setVisibility(View.VISIBLE);
                ((RadioButton) answerGroup.getChildAt(0)).setText("A- " + data.getOption1());
            } else {
                ((RadioButton) answerGroup.getChildAt(0)).setVisibility(View.GONE);
            }
            if (!data.getOption2().trim().isEmpty()) {
                ((RadioButton) answerGroup.getChildAt(1)).setVisibility(View.VISIBLE);
                ((RadioButton) answerGroup.getChildAt(1)).setText("B- " + data.getOption2());
            } else {
                ((RadioButton) answerGroup.getChildAt(1)).setVisibility(View.GONE);
            }
            if (!data.getOption3().trim().isEmpty()) {
                ((RadioButton) answerGroup.getChildAt(2)).setVisibility(View.VISIBLE);
                ((RadioButton) answerGroup.getChildAt(2)).setText("C- " + data.getOption3());
            } else {
                ((RadioButton) answerGroup.getChildAt(2)).setVisibility(View.GONE);
            }
            if (!data.getOption4().trim().isEmpty()) {
                ((RadioButton) answerGroup.getChildAt(3)).setVisibility(View.VISIBLE);
                ((RadioButton) answerGroup.getChildAt(3)).setText("D- " + data.getOption4());
            } else {
                ((RadioButton) answerGroup.getChildAt(3)).setVisibility(View.GONE);
            }
            if (!data.getOption5().trim().isEmpty()) {
                ((RadioButton) answerGroup.getChildAt(4)).setVisibility(View.VISIBLE);
                ((RadioButton) answerGroup.getChildAt(4)).setText("E- " + data.getOption5());
            } else {
                ((RadioButton) answerGroup.getChildAt(4)).setVisibility(View.GONE);
            }
            // A new listener is made for each question and captures data, so a choice is always
            // recorded against the question on screen.
            answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {

                    // -1 arrives from clearCheck: every button is unchecked and the listener is
                    // swapped for one that only detaches itself on its next call.
                    if (checkedId == -1) {
                        ((RadioButton) answerGroup.getChildAt(0)).setChecked(false);
                        ((RadioButton) answerGroup.getChildAt(1)).setChecked(false);
                        ((RadioButton) answerGroup.getChildAt(2)).setChecked(false);
                        ((RadioButton) answerGroup.getChildAt(3)).setChecked(false);
                        ((RadioButton) answerGroup.getChildAt(4)).setChecked(false);
                        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                radioGroup.setOnCheckedChangeListener(null);
                            }
                        });

                    }
                    // For -1 this lookup finds nothing, indexOfChild then gives -1, and the
                    // default branch returns without recording.
                    RadioButton checkedRadioButton = rg.findViewById(checkedId);
                    String ans = null;
                    String j = null;

                    // Each case takes the option text after the prefix and the child position as a
                    // string, e.g. position 2 gives j "2", which addAnswerMark stores as
                    // "option2".
                    switch (rg.indexOfChild(checkedRadioButton)) {
                        case 0:
                            // The text was set as "A- " plus the option, so everything after the
                            // first hyphen is the option text, hyphens in the option included.
                            ans = checkedRadioButton.getText().toString().split("-", 2)[1].trim();
                            j = rg.indexOfChild(checkedRadioButton) + "";
                            break;
                        case 1:
                            ans = checkedRadioButton.getText().toString().split("-", 2)[1].trim();
                            j = rg.indexOfChild(checkedRadioButton) + "";
                            break;
                        case 2:
                            ans = checkedRadioButton.getText().toString().split("-", 2)[1].trim();
                            j = rg.indexOfChild(checkedRadioButton) + "";
                            break;
                        case 3:
                            ans = checkedRadioButton.getText().toString().split("-", 2)[1].trim();
                            j = rg.indexOfChild(checkedRadioButton) + "";
                            break;
                        case 4:
                            ans = checkedRadioButton.getText().toString().split("-", 2)[1].trim();
                            j = rg.indexOfChild(checkedRadioButton) + "";
                            break;
                        default:
                            return;
                    }
                    addAnswerMark(ans, j, data);

                }
            });
        } catch (Exception ex) {

        }

    }


    /**
     * Next and previous share one handler; each move clears currentQuestions, adds the new
     * question, rebuilds the AdapterQuestion with the list and the new index, and calls setAnswer.
     * Exceptions are caught and ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        // Taps less than 500 ms after the last recorded tap are ignored.
        if ((SystemClock.elapsedRealtime() - bLastClickTime) < 500) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        try {
            switch (v.getId()) {
                case R.id.btn_next:
                    try {
                        if (currentQuestions.size() >= 0) {
                            currentQuestions.clear();
                        }
                        // Next re-enables previous, which is made unclickable when pressed at the
                        // first question.
                        btnPrevious.setClickable(true);
                        // From the last question next wraps to the first: with 10 questions, index
                        // 9 becomes 0.
                        if (index == questions.size() - 1) {
                            index = 0;
                            TestData data = questions.get(index);
                            currentQuestions.add(data);
                            questionAdapter = new AdapterQuestion(questions, TestActivity.this, currentQuestions.size(), index);
                            questionRecycler.setAdapter(questionAdapter);
                            try {

                                setAnswer(data, index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            index = index + 1;
                            TestData data = questions.get(index);
                            currentQuestions.add(data);
                            questionAdapter = new AdapterQuestion(questions, TestActivity.this, 1, index);
                            questionRecycler.setAdapter(questionAdapter);

                            try {

                                setAnswer(data, index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case R.id.btn_previous:
                    try {
                        if (currentQuestions.size() >= 0) {
                            currentQuestions.clear();
                        }
                        // At the first question nothing moves and previous becomes unclickable
                        // until next is pressed again.
                        if (index == 0) {
                            btnPrevious.setClickable(false);
                        } else {
                            btnPrevious.setClickable(true);
                            index = index - 1;
                            TestData data = questions.get(index);
                            currentQuestions.add(data);
                            questionAdapter = new AdapterQuestion(questions, TestActivity.this, 1, index);
                            questionRecycler.setAdapter(questionAdapter);

                            try {

                                setAnswer(data, index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {

                    }
                    break;

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Keeps one entry per question: any saved entry with the same question_id is removed, then a
     * new one is appended with the option text, "option" plus j, and the id. JSONArray.remove
     * needs API 19, hence the KITKAT requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void addAnswerMark(String ans, String j, TestData data) {
        try {
            for (int i = 0; i < recordedAnswers.length(); i++) {
                try {
                    JSONObject jsonObject = recordedAnswers.getJSONObject(i);
                    String id = jsonObject.getString("question_id");
                    if (data.getQuestion_id().equalsIgnoreCase(id)) {
                        recordedAnswers.remove(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            try {

                JSONObject answerJson = new JSONObject();
                answerJson.put("answer", ans);
                answerJson.put("option", "option" + j);
                answerJson.put("question_id", data.getQuestion_id());


                recordedAnswers.put(answerJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Dispatches on serviceCode and compares Status without regard to case. Any exception,
     * including a missing field, shows the generic error dialog.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onGotResponse(boolean isSuccess, String serviceCode, JSONObject object) {
        try {
            progressDialog.dismiss();

            if (isSuccess) {
                System.out.println("O/P " + serviceCode + " = " + object.toString());
                if (serviceCode.equalsIgnoreCase("Test/GetTestQuestions")) {
                    if (object.getString("Status").equalsIgnoreCase("Success")) {

                        JSONObject innerObject = object.getJSONObject("data");


                        questionsJson = innerObject.getString("questions");
                        String attempts = innerObject.getString("testAttempts");

                        if (!attempts.equalsIgnoreCase("[]")) {
                            hasAttempts = true;
                        } else {
                            hasAttempts = false;
                        }


                        // Each question object is mapped by Gson to TestData and appended to
                        // questions; the adapter is then set twice, and the first question is
                        // shown with setAnswer(data, 0).
                        if (!questionsJson.equalsIgnoreCase("[]")) {
                            JSONArray array = new JSONArray(questionsJson);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                TestData question = new Gson().fromJson(jsonObject.toString(), TestData.class);
                                questions.add(question);
                            }
                            questionAdapter = new AdapterQuestion(questions, TestActivity.this, 5, index);
                            questionRecycler.setAdapter(questionAdapter);
                            if (currentQuestions.size() >= 0) {
                                currentQuestions.clear();
                            }
                            TestData data = questions.get(0);
                            currentQuestions.add(data);


                            questionAdapter = new AdapterQuestion(questions, TestActivity.this, -1, index);
                            questionRecycler.setAdapter(questionAdapter);

                            setAnswer(data, 0);
                        } else {

                            // An empty question list shows the test-limit message; questionsJson
                            // keeps "[]", which later blocks submit with the same message.
                            utils.showErrorDialog(getString(R.string.msg_test_limit_exceed));
                        }
                    }
                    else if (object.getString("Status").equalsIgnoreCase("fail")) {
                        // A fail reply carries its message in data[0].result; the other-device and
                        // deactivated-user codes both send the user to login, while any other code
                        // only shows the message.
                        JSONObject innerObject = object.getJSONArray("data").getJSONObject(0);
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(innerObject.getString("result"), TestActivity.this);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(innerObject.getString("result"), TestActivity.this);
                        } else {

                            utils.showErrorDialog(innerObject.getString("result"));
                        }
                    }


                } else if (serviceCode.equalsIgnoreCase("Test/submitTest")) {

                    if (object.getString("Status").equalsIgnoreCase("success")) {

                        // data holds one item per question; attempt_id and test_id come from the
                        // first item, and count is how many items have answer_count "1". E.g. 10
                        // items with 7 such give total 10 and count 7.
                        JSONArray data = object.getJSONArray("data");
                        JSONObject firstItem = data.getJSONObject(0);
                        attemptId = firstItem.getString("attempt_id");
                        testId = firstItem.getString("test_id");

                        int count = 0;
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject listItem = data.getJSONObject(i);
                            if (listItem.getString("answer_count").equalsIgnoreCase("1")) {
                                count = count + 1;
                            }
                        }
                        int total = data.length();
                        // Removes this screen, so going back from TestSubmissionActivity does not
                        // return to the submitted test.
                        finish();
                        startActivity(new Intent(TestActivity.this, TestSubmissionActivity.class).putExtra("key_total", total).putExtra("key_test_id", testId).putExtra("key_attempt_id", attemptId).putExtra("key_count", count));
                    }
                    else {
                        JSONObject innerObject = object.getJSONArray("data").getJSONObject(0);
                        if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_LOGIN_OTHER_DEVICE)) {
                            utils.showErrorDialogMoveToLogin(innerObject.getString("result"), TestActivity.this);
                        } else if (object.getString("ErrorCode").equalsIgnoreCase(Constant.ERROR_DEACTIVATE_USER)) {
                            utils.showErrorDialogMoveToLogin(innerObject.getString("result"), TestActivity.this);
                        } else {

                            utils.showErrorDialog(innerObject.getString("result"));
                        }
                    }

                }

            } else {
                // A failed request shows the generic error without reading the reply.
                utils.showErrorDialog(getResources().getString(R.string.error_something_went));
            }


        } catch (Exception ex) {
            utils.showErrorDialog(getResources().getString(R.string.error_something_went));
        }
    }

    /*######################## ToolBar ##############################*/

    /* inflates the submit menu, or the empty one when there is no test */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(noTest ? R.menu.menu_submit_test_no : R.menu.menu_submit_test, menu);
        return true;
    }

    /* handles the toolbar back arrow and the submit action */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edt_address:
                // Ignores submit taps within 1000 ms of the last tap on any control that sets
                // bLastClickTime.
                if ((SystemClock.elapsedRealtime() - bLastClickTime) < 1000) {
                    return false;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // questionsJson stays null until questions load; there is nothing to submit before.
                if (questionsJson == null) {
                    return false;
                }
                if(questionsJson.equalsIgnoreCase("[]")){
                    utils.showErrorDialog(getString(R.string.msg_test_limit_exceed));
                    return false;
                }
                // Both arrays are rebuilt on each submit; blankAnswers holds an entry with empty
                // answer and option for every question.
                blankAnswers = new JSONArray();
                resultAnswers = new JSONArray();

                for (int i = 0; i < questions.size(); i++) {
                    blankAnswer = new JSONObject();
                    try {
                        blankAnswer.put("answer", "");
                        blankAnswer.put("option", "");
                        blankAnswer.put("question_id", questions.get(i).getQuestion_id());
                        blankAnswers.put(blankAnswer);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Recorded answers are added in question order. E.g. questions q1, q2 and q3 with
                // only q2 answered give [q2 answer, q1 blank, q3 blank] once the next loop has
                // run.
                for (int i = 0; i < questions.size(); i++) {

                    for (int l = 0; l < recordedAnswers.length(); l++) {

                        try {
                            JSONObject jsonObject = recordedAnswers.getJSONObject(l);
                            String id = jsonObject.getString("question_id");
                            if (questions.get(i).getQuestion_id().equalsIgnoreCase(id)) {
                                // resultAnswers is built anew on each submit, so a retry after
                                // a failed one sends each answer once.
                                resultAnswers.put(jsonObject);

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // unanswered questions are sent with an empty answer and option
                for (int i = 0; i < blankAnswers.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = blankAnswers.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean isFound = false;

                    // isFound marks a question that already has a recorded answer; only the others
                    // get their blank entry.
                    for (int l = 0; l < recordedAnswers.length(); l++) {

                        try {
                            JSONObject recordedAnswer = recordedAnswers.getJSONObject(l);
                            String id = recordedAnswer.getString("question_id");
                            if (id.equals(jsonObject.getString("question_id"))) {
                                isFound = true;
                                break;

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!isFound) {
                        resultAnswers.put(jsonObject);

                    }
                }

                System.out.println(resultAnswers.toString());
                submitTest();



                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends testId, the device IMEI, userId and resultAnswers as a JSON string, each through
     * aesEnc_CBC; onGotResponse handles the reply under the Test/submitTest code.
     */
    private void submitTest() {
        try {
            progressDialog.onCreateDialog(this);
            progressDialog.show();
            HashMap<String, String> contentParamHashMap = new HashMap<>();
            contentParamHashMap.put("imei_no", EncryptDecrypt.aesEnc_CBC(Utils.getIMEI(getApplicationContext())));
            contentParamHashMap.put("test_id", EncryptDecrypt.aesEnc_CBC(testId));
            contentParamHashMap.put("reg_id", EncryptDecrypt.aesEnc_CBC(userId));
            contentParamHashMap.put("testResult", EncryptDecrypt.aesEnc_CBC(resultAnswers.toString()));
            System.out.println("IP submitTest= " + new Gson().toJson(contentParamHashMap));
            new APIClient(contentParamHashMap, "Test/submitTest", this, this);
        } catch (Exception ex) {

        }
    }
}

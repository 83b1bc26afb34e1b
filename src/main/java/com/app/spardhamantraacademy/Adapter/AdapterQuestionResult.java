/*
 * Renders the solution view of a finished test as one card per question, each with up to five
 * option radio buttons and a remark icon beside each option. For each row it first writes the
 * option texts from the result model into the buttons. It then reads those texts back and matches
 * the given answer and the correct answer against them, ignoring case, to get option indices 0 to
 * 4, or -1 when nothing matches. The answer count string selects the marking: "1" puts a correct
 * icon on the chosen option, while "0" puts a wrong icon on it and then marks the correct option.
 * The options not chosen are disabled so the review cannot change.
 */
package com.app.spardhamantraacademy.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.TestDataResult;
import com.app.spardhamantraacademy.R;

import java.util.ArrayList;

public class AdapterQuestionResult extends RecyclerView.Adapter<AdapterQuestionResult.MyViewHolder> {
    /**
     * The list is read by position on every bind. The constructor stores the reference it receives
     * rather than a copy.
     */
    ArrayList<TestDataResult> results;
    Context context;
    int displayMode;
    int position;
    int selectedIndex = 0;
    boolean flagged = false;

    /**
     * The caller keeps ownership of the list. Changes to it appear only after the adapter is
     * notified.
     */
    public AdapterQuestionResult(ArrayList<TestDataResult> qus, Context context) {
        results = qus;
        this.context = context;

    }

    @Override
    public AdapterQuestionResult.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questions_result, parent, false);
        AdapterQuestionResult.MyViewHolder viewHolder = new AdapterQuestionResult.MyViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterQuestionResult.MyViewHolder holder, final int position) {


        // The question label is "Q." plus the 1-based position, for example "Q.3" for position 2.
        holder.txtQuestion.setText(results.get(position).getQuestion());
        holder.txtQuestionId.setText("Q." + (position + 1));

        // setRadio must run first, because the index matching below compares against the texts it
        // writes into the buttons.
        setRadio(holder, position, results);


        // For each option that setRadio filled in, the matching str_answer below ends up as that
        // option's trimmed button text. This keeps indices 0 to 4 aligned with option1 to option5.
        String answer1 = holder.option1.getText().toString();
        String str_answer1 = "";
        String str_answer2 = "";
        String str_answer3 = "";
        String str_answer4 = "";
        String str_answer5 = "";


        if (answer1 != null) {
            str_answer1 = holder.option1.getText().toString().trim();
        }


        if (holder.option2.getText().toString() != null) {
            str_answer2 = holder.option2.getText().toString().trim();

        }
        if (holder.option3.getText().toString() != null) {
            str_answer3 = holder.option3.getText().toString().trim();

        }
        if (holder.option4.getText().toString() != null) {
            str_answer4 = holder.option4.getText().toString().trim();

        }
        if (holder.option5.getText().toString() != null) {
            str_answer5 = holder.option5.getText().toString().trim();

        }

        // A value of -1 means either no answer was given or the answer matched no option text.
        int answerGivenIndex = -1;
        String answerGivenFromResult;
        // A null answer_given becomes "" here. Matching below runs only when it is non-null, so a
        // null answer always leaves the index at -1.
        if (results.get(position).getAnswer_given() != null) {
            answerGivenFromResult = results.get(position).getAnswer_given();
        } else {
            answerGivenFromResult = "";
        }

        // The else-if chain stops at the first match, so if two options share a text the lower
        // index wins. Example: options "Delhi" and "Mumbai" with answer_given "mumbai" gives index
        // 1.
        if (results.get(position).getAnswer_given() != null) {


            if (answerGivenFromResult.equalsIgnoreCase(str_answer1)) {
                answerGivenIndex = 0;
            } else if (answerGivenFromResult.equalsIgnoreCase(str_answer2)) {
                answerGivenIndex = 1;
            } else if (answerGivenFromResult.equalsIgnoreCase(str_answer3)) {
                answerGivenIndex = 2;
            } else if (answerGivenFromResult.equalsIgnoreCase(str_answer4)) {
                answerGivenIndex = 3;
            } else if (answerGivenFromResult.equalsIgnoreCase(str_answer5)) {
                answerGivenIndex = 4;
            }
        } else {
            answerGivenIndex = -1;
        }


        // The correct answer is matched the same way as the given answer, against the same five
        // button texts.
        int correctAnswerIndex = -1;
        String correctAnswerFromResult = "";
        // A null correct answer leaves the index at -1, which makes the "0" branch of setRadioMark
        // skip the correct-answer marks entirely.
        if (results.get(position).getAnswer() != null) {
            correctAnswerFromResult = results.get(position).getAnswer();

            if (correctAnswerFromResult.equalsIgnoreCase(str_answer1)) {
                correctAnswerIndex = 0;
            } else if (correctAnswerFromResult.equalsIgnoreCase(str_answer2)) {
                correctAnswerIndex = 1;
            } else if (correctAnswerFromResult.equalsIgnoreCase(str_answer3)) {
                correctAnswerIndex = 2;
            } else if (correctAnswerFromResult.equalsIgnoreCase(str_answer4)) {
                correctAnswerIndex = 3;
            } else if (correctAnswerFromResult.equalsIgnoreCase(str_answer5)) {
                correctAnswerIndex = 4;
            }

        } else {
            correctAnswerIndex = -1;
        }


        // answer_count picks the marking key. "1" marks the given option with the correct icon,
        // and "0" marks it with the wrong icon and also reveals the correct option. Any other
        // value leaves the row with only the text setRadio wrote.
        String result = results.get(position).getAnswer_count();

        if (result.equals("1")) {

            setRadioMark(holder, position, results, answerGivenIndex, "1", correctAnswerIndex);

        } else if (result.equals("0")) {

            setRadioMark(holder, position, results, answerGivenIndex, "0", correctAnswerIndex);

        }


    }

    /**
     * Writes the trimmed option texts into the five buttons after unchecking all of them. Each
     * button whose option is null, or blank after trimming, is hidden with GONE instead. Any
     * exception is printed and the row stays as far as it got.
     */
    private void setRadio(MyViewHolder holder, int position, ArrayList<TestDataResult> questions) {

        try {

            String answer1 = "";
            String answer2 = "";
            String answer3 = "";
            String answer4 = "";
            String answer5 = "";


            if (questions.get(position).getOption1() != null) {
                answer1 = questions.get(position).getOption1().trim();
            }

            if (questions.get(position).getOption2() != null) {
                answer2 = questions.get(position).getOption2().trim();
            }

            if (questions.get(position).getOption3() != null) {
                answer3 = questions.get(position).getOption3().trim();
            }
            if (questions.get(position).getOption4() != null) {
                answer4 = questions.get(position).getOption4().trim();
            }
            if (questions.get(position).getOption5() != null) {
                answer5 = questions.get(position).getOption5().trim();
            }


            RadioButton opt1 = holder.option1;
            RadioButton opt2 = holder.option2;
            RadioButton opt3 = holder.option3;
            RadioButton opt4 = holder.option4;
            RadioButton opt5 = holder.option5;


            // Unchecking first clears checked state left in the holder from an earlier bind before
            // the new texts go in.
            opt1.setChecked(false);
            opt2.setChecked(false);
            opt3.setChecked(false);
            opt4.setChecked(false);
            opt5.setChecked(false);


            // Example: an option3 of "   " trims to "", so opt3 is hidden and only the other
            // buttons show.
            if (!answer1.equals("")) {

                opt1.setText(answer1);
            } else {
                opt1.setVisibility(View.GONE);
            }


            if (!answer2.equals("")) {

                opt2.setText(answer2);
            } else {
                opt2.setVisibility(View.GONE);
            }

            if (!answer3.equals(""))

            {

                opt3.setText(answer3);
            } else {
                opt3.setVisibility(View.GONE);
            }

            if (!answer4.equals("")) {


                opt4.setText(answer4);

            } else {
                opt4.setVisibility(View.GONE);
            }


            if (!answer5.equals("")) {


                opt5.setText(answer5);

            } else {
                opt5.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // A failure here is only printed to standard output. onBindViewHolder still goes on to
            // match indices and call setRadioMark.
            System.out.println("From test solution At line : " + e.toString());
        }

    }

    /**
     * Sets the option texts again, then applies marks from the key ("1" or "0") and the two
     * indices computed in onBindViewHolder. Any exception opens a share chooser with the exception
     * text instead of crashing the list.
     */
    @SuppressLint("ResourceAsColor")
    private void setRadioMark(MyViewHolder holder, int position, ArrayList<TestDataResult> questions, int answerGivenIndex, String key, int correctAnswerIndex) {

        try {

            String answer1 = "";
            String answer2 = "";
            String answer3 = "";
            String answer4 = "";
            String answer5 = "";


            if (questions.get(position).getOption1() != null) {
                answer1 = questions.get(position).getOption1().trim();
            }

            if (questions.get(position).getOption2() != null) {
                answer2 = questions.get(position).getOption2().trim();
            }

            if (questions.get(position).getOption3() != null) {
                answer3 = questions.get(position).getOption3().trim();
            }
            if (questions.get(position).getOption4() != null) {
                answer4 = questions.get(position).getOption4().trim();
            }
            if (questions.get(position).getOption5() != null) {
                answer5 = questions.get(position).getOption5().trim();
            }


            RadioButton opt1 = holder.option1;
            RadioButton opt2 = holder.option2;
            RadioButton opt3 = holder.option3;
            RadioButton opt4 = holder.option4;
            RadioButton opt5 = holder.option5;
            // These local aliases point to the same views as holder.imgRemark1 to imgRemark5, so
            // the code below mixes both forms for the same images.
            ImageView imgRemar1 = holder.imgRemark1;
            ImageView imgRemar2 = holder.imgRemark2;
            ImageView imgRemar3 = holder.imgRemark3;
            ImageView imgRemar4 = holder.imgRemark4;
            ImageView imgRemar5 = holder.imgRemark5;

            // The buttons are cleared before the key branch checks the chosen one, so at most one
            // option ends up checked.
            opt1.setChecked(false);

            opt2.setChecked(false);

            opt3.setChecked(false);

            opt4.setChecked(false);

            opt5.setChecked(false);


            if (answer1 == null && answer1.equals("")) {
                opt1.setVisibility(View.GONE);
            } else {
                opt1.setText(answer1);
            }


            if (answer2 == null && answer2.equals("")) {

                opt2.setVisibility(View.GONE);


            } else {
                opt2.setText(answer2);
            }

            if (answer3 == null && answer3.equals(""))

            {
                opt3.setVisibility(View.GONE);

            } else {
                opt3.setText(answer3);
            }

            if (answer4 == null && answer4.equals("")) {

                opt4.setVisibility(View.GONE);

            } else {
                opt4.setText(questions.get(position).getOption4());

            }


            if (answer5 == null && answer5.equals("")) {

                opt5.setVisibility(View.GONE);

            } else {
                opt5.setText(answer5);

            }


            // Key "1" means the given answer is the correct one. Only the chosen option gets the
            // correct icon and black text, and correctAnswerIndex is not used.
            if (key.equals("1")) {


                // The chosen button is checked and stays enabled while the other four are
                // disabled. For example, index 0 checks opt1 and disables opt2 to opt5.
                if (answerGivenIndex == 0) {

                    opt1.setChecked(true);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);

                    holder.imgRemark1.setImageResource(R.drawable.icon_testick_correct);
                    // Black text highlights an option marked correct. A wrong choice under key "0"
                    // gets the icon but no colour change.
                    opt1.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }

                if (answerGivenIndex == 1) {

                    opt2.setChecked(true);
                    opt1.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);

                    holder.imgRemark2.setImageResource(R.drawable.icon_testick_correct);
                    opt2.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                if (answerGivenIndex == 2) {

                    opt3.setChecked(true);

                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);

                    holder.imgRemark3.setImageResource(R.drawable.icon_testick_correct);
                    opt3.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                if (answerGivenIndex == 3) {

                    opt4.setChecked(true);
                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt5.setEnabled(false);
                    holder.imgRemark4.setImageResource(R.drawable.icon_testick_correct);
                    opt4.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                if (answerGivenIndex == 4) {

                    opt5.setChecked(true);
                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);

                    holder.imgRemark5.setImageResource(R.drawable.icon_testick_correct);
                    opt5.setTextColor(context.getResources().getColor(R.color.colorBlack));
                }
                // With no answer given, all buttons are unchecked and disabled and all five remark
                // icons are hidden, leaving a read-only question.
                if (answerGivenIndex == -1) {
                    opt1.setChecked(false);
                    opt2.setChecked(false);
                    opt3.setChecked(false);
                    opt4.setChecked(false);
                    opt5.setChecked(false);
                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);
                    imgRemar1.setVisibility(View.INVISIBLE);
                    imgRemar2.setVisibility(View.INVISIBLE);
                    imgRemar3.setVisibility(View.INVISIBLE);
                    imgRemar4.setVisibility(View.INVISIBLE);
                    imgRemar5.setVisibility(View.INVISIBLE);

                }
            } else if (key.equals("0")) {


                // Under key "0" the chosen option is checked and gets the wrong icon, and the
                // other four are disabled as in the "1" branch.
                if (answerGivenIndex == 0) {

                    opt1.setChecked(true);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);

                    holder.imgRemark1.setImageResource(R.drawable.icon_testick_wrong);
                }

                if (answerGivenIndex == 1) {

                    opt2.setChecked(true);
                    opt1.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);

                    holder.imgRemark2.setImageResource(R.drawable.icon_testick_wrong);
                }
                if (answerGivenIndex == 2) {

                    opt3.setChecked(true);


                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);


                    holder.imgRemark3.setImageResource(R.drawable.icon_testick_wrong);
                }
                if (answerGivenIndex == 3) {

                    opt4.setChecked(true);
                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt5.setEnabled(false);


                    holder.imgRemark4.setImageResource(R.drawable.icon_testick_wrong);
                }
                if (answerGivenIndex == 4) {

                    opt5.setChecked(true);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt1.setEnabled(false);

                    holder.imgRemark5.setImageResource(R.drawable.icon_testick_wrong);
                }

                // For an unanswered question this hides every icon. The correct-answer block below
                // still runs, though, and makes them visible again when the correct option is
                // known.
                if (answerGivenIndex == -1) {
                    opt1.setChecked(false);
                    opt2.setChecked(false);
                    opt3.setChecked(false);
                    opt4.setChecked(false);
                    opt5.setChecked(false);
                    opt1.setEnabled(false);
                    opt2.setEnabled(false);
                    opt3.setEnabled(false);
                    opt4.setEnabled(false);
                    opt5.setEnabled(false);
                    imgRemar1.setVisibility(View.INVISIBLE);
                    imgRemar2.setVisibility(View.INVISIBLE);
                    imgRemar3.setVisibility(View.INVISIBLE);
                    imgRemar4.setVisibility(View.INVISIBLE);
                    imgRemar5.setVisibility(View.INVISIBLE);

                }


                // This block runs after the given-answer marks and makes all five remark views
                // visible. Views not assigned an image here show whatever image they already hold.
                // Example: given index 2 and correct index 0 leaves opt3 checked with the wrong
                // icon and opt1 in black with the correct icon.
                if (correctAnswerIndex != -1) {

                    imgRemar1.setVisibility(View.VISIBLE);
                    imgRemar2.setVisibility(View.VISIBLE);
                    imgRemar3.setVisibility(View.VISIBLE);
                    imgRemar4.setVisibility(View.VISIBLE);
                    imgRemar5.setVisibility(View.VISIBLE);


                    // If the given and correct indices are equal, the correct icon set here
                    // replaces the wrong icon set above.
                    if (correctAnswerIndex == 0) {
                        opt1.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        holder.imgRemark1.setImageResource(R.drawable.icon_testick_correct);
                    }

                    if (correctAnswerIndex == 1) {
                        opt2.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        holder.imgRemark2.setImageResource(R.drawable.icon_testick_correct);

                    }

                    if (correctAnswerIndex == 2) {
                        opt3.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        holder.imgRemark3.setImageResource(R.drawable.icon_testick_correct);

                    }

                    if (correctAnswerIndex == 3) {
                        opt4.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        holder.imgRemark4.setImageResource(R.drawable.icon_testick_correct);

                    }

                    if (correctAnswerIndex == 4) {
                        opt5.setTextColor(context.getResources().getColor(R.color.colorBlack));
                        holder.imgRemark5.setImageResource(R.drawable.icon_testick_correct);

                    }
                }
            }


        } catch (Exception e) {
            // The error goes out through a plain-text ACTION_SEND chooser. The app name is the
            // subject, and the exception text is both the message body and the chooser title.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, e.toString());
            context.startActivity(Intent.createChooser(intent, e.toString()));


        }

    }

    @Override
    public int getItemViewType(int position) {
        // With one view type per position, holders whose buttons have been hidden, disabled or
        // marked are reused only for the same question.
        return position;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * option1 to option5 sit inside radioGroupAnswer and pair by number with imgRemark1 to
     * imgRemark5. Index 0 in the adapter's matching means option1.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtQuestionId, txtQuestion;
        public RadioGroup radioGroupAnswer;
        public RadioButton option1;
        public RadioButton option2;
        public RadioButton option3;
        public RadioButton option4;
        public RadioButton option5;
        ImageView imgRemark1;
        ImageView imgRemark2;
        ImageView imgRemark3;
        ImageView imgRemark4;
        ImageView imgRemark5;

        public MyViewHolder(View view) {
            super(view);
            radioGroupAnswer = view.findViewById(R.id.radio_group_answer);
            option1 = view.findViewById(R.id.radio_option1);
            option2 = view.findViewById(R.id.radio_option2);
            option3 = view.findViewById(R.id.radio_option3);
            option4 = view.findViewById(R.id.radio_option4);
            option5 = view.findViewById(R.id.radio_option5);
            txtQuestion = view.findViewById(R.id.txt_question);
            txtQuestionId = view.findViewById(R.id.txt_question_id);
            imgRemark1 = view.findViewById(R.id.img_remark1);
            imgRemark2 = view.findViewById(R.id.img_remark2);

            imgRemark3 = view.findViewById(R.id.img_remark3);
            imgRemark4 = view.findViewById(R.id.img_remark4);

            imgRemark5 = view.findViewById(R.id.img_remark5);


        }

    }
}

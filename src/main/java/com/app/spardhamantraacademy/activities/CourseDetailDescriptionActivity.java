/*
 * Shows the full title, description and logo of a course from the extras that CourseDetailActivity
 * sends, without any network call. The title is also used as the action-bar title. The up button
 * is drawn as a close icon and is routed through onBackPressed.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ProgressDialogue;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.squareup.picasso.Picasso;

public class CourseDetailDescriptionActivity extends ScreenSecurity {
    TextView tv_title, tv_description;
    ImageView image;
    String courseTitle, courseDescription,courseLogo;
    Bundle extras;
    ProgressDialogue progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_deatail_description_actvity);
        init();

    }
    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_dialog_close_dark);
        tv_title = findViewById(R.id.tv_course_title);
        progressDialog=new ProgressDialogue();
        tv_description = findViewById(R.id.tv_course_description);
        image = findViewById(R.id.img_course);
        extras = getIntent().getExtras();
        // Without extras the action-bar title is not set and the views keep their layout content.
        if (extras != null) {
            courseTitle = extras.getString("key_title","");
            // The action bar is set only when extras exist, so with no extras it keeps its default
            // title.
            getSupportActionBar().setTitle(courseTitle);
            courseDescription = extras.getString("key_decription","");
            courseLogo=extras.getString("key_logo","");
            tv_title.setText(courseTitle);
            tv_description.setText(courseDescription);
            // Same base URL and placeholder as the course detail screen, so both show the same
            // logo.
            Picasso.with(this).load("https://media.example/uploadedimg/courses/" + courseLogo).placeholder(R.mipmap.ic_launcher2).into(image);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {

                // After going back, the item still falls through to the superclass handler,
                // because break leads to that return.
                case android.R.id.home:
                    this.onBackPressed();
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

}

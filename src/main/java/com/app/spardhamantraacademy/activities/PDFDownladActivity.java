/*
 * Shows the notes for one video as a vertical list, built from a JSON array string passed in the
 * launching intent. init parses each array element into a PDFDetails and hands the list to
 * AdapterPDFList on the RecyclerView. The exact text "[]" shows the no-notes message, and the
 * toolbar up arrow goes back through onBackPressed.
 */
package com.app.spardhamantraacademy.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.app.spardhamantraacademy.Adapter.AdapterPDFList;
import com.app.spardhamantraacademy.Model.PDFDetails;
import com.app.spardhamantraacademy.R;
import com.app.spardhamantraacademy.utilities.ScreenSecurity;
import com.app.spardhamantraacademy.utilities.SharedPreferencesUtility;
import com.app.spardhamantraacademy.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFDownladActivity extends ScreenSecurity {

    RecyclerView recyclerView;
    AdapterPDFList pdfAdapter;
    ArrayList<PDFDetails> pdfList;
    Bundle extras;
    SharedPreferencesUtility prefs;
    String videoTitle;
    TextView titleText,noNotesText;
    Utils utils;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfdownlad);
        try {
            init();
        } catch (JSONException e) {
            e.printStackTrace();
            // Notes that cannot be read show the no-notes text instead of a blank screen.
            noNotesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A parse failure throws out of here before the adapter is set, so onCreate shows the no-notes
     * text in place of the list.
     */
    private void init() throws JSONException {
        //Enable back button
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        //Change the title
        actionBar.setTitle(R.string.notes);
        utils=new Utils(this);
        prefs=new SharedPreferencesUtility(this);
        extras=getIntent().getExtras();
        pdfList = new ArrayList<>();
        titleText = findViewById(R.id.tv_study_plan_title);
        recyclerView = findViewById(R.id.recycler_view_pdf);
        recyclerView.setHasFixedSize(true);
        noNotesText = findViewById(R.id.tv_no_notes);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Without extras the list stays empty, and an empty adapter is still attached.
        if(extras!=null){
            noNotesText.setVisibility(View.GONE);
            videoTitle=extras.getString("key_video_title","");
            String notes=extras.getString("key_notes","");

            // Only the exact text "[]" counts as empty; a spaced form such as "[ ]" is parsed,
            // sets the title and yields an empty list.
            if (notes.equalsIgnoreCase("[]")) {
                noNotesText.setVisibility(View.VISIBLE);
            }else {
                titleText.setText("Notes For " + videoTitle);
                JSONArray arr = new JSONArray(notes);
                // Each element must carry all four keys; getString throws on a missing one, which
                // abandons the whole list, not just that entry.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    String notesName = object.getString("notes_name");
                    String notesFile = object.getString("notes_file");
                    String notesDesc = object.getString("notes_desc");
                    String fileSize = object.getString("file_size");

                    PDFDetails pdfDetails = new PDFDetails();
                    pdfDetails.setPdfDescription(notesDesc);
                    pdfDetails.setPdfName(notesName);
                    pdfDetails.setPdfSize(fileSize);
                    // The download address is the file name appended to a fixed base address.
                    pdfDetails.setPdfURL("https://media.example/notes/" + notesFile);
                    pdfList.add(pdfDetails);
                }
            }
        }
        pdfAdapter = new AdapterPDFList(pdfList,PDFDownladActivity.this);
        recyclerView.setAdapter(pdfAdapter);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}

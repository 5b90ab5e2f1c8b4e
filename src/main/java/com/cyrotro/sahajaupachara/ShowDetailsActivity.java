/*
 * Shows the details of one ailment in a RecyclerView. onCreate reads the ailment's header texts
 * and up to six cures from the starting Intent's extras, builds a Firebase Database reference from
 * the "Ailment" extra, and passes all three to ListDisplayAdapter. The layout, recycler background
 * and divider colour follow MainActivity's current theme. The adapter is detached in onDestroy,
 * and the options menu offers an exit item that finishes the activity.
 */
package com.cyrotro.sahajaupachara;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ShowDetailsActivity extends AppCompatActivity {
    /**
     * Length of upperTextArray; onCreate fills indexes 0 to 3, so it must be at least 4.
     */
    public static  int NUM_COMMON_TEXT = 4;

    private RecyclerView mRecyclerView;
    private ListDisplayAdapter mAdapter;
    private String[] upperTextArray;
    private String[] cureArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cure_details);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        View horizontalBar = findViewById(R.id.horizontal_bar_view5);
        horizontalBar.setBackgroundColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));

        // Cures come from extras Cure1 to Cure6; an extra that was not sent leaves its slot null.
        this.cureArray = new String[6];
        upperTextArray = new String[NUM_COMMON_TEXT];

        Intent intent = getIntent();
        String ailment = intent.getStringExtra("Ailment"); //Used as the Firebase database reference path for this ailment

        // These locals are used only for logging; the same extras also fill upperTextArray.
        String symptoms = intent.getStringExtra("Symptoms");
        String precautions = intent.getStringExtra("Precautions");
        upperTextArray[0] = intent.getStringExtra("Roga");
        upperTextArray[1] = intent.getStringExtra("Symptoms");
        upperTextArray[2] = intent.getStringExtra("Precautions");
        // The fourth header is a fixed string rather than an Intent extra.
        upperTextArray[3] = "upAya";
        cureArray[0] = intent.getStringExtra("Cure1");
        cureArray[1] = intent.getStringExtra("Cure2");
        cureArray[2] = intent.getStringExtra("Cure3");
        cureArray[3] = intent.getStringExtra("Cure4");
        cureArray[4] = intent.getStringExtra("Cure5");
        cureArray[5] = intent.getStringExtra("Cure6");
        if(MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "ShowDetailsActivity: Received text:\n" + ailment + "\n" + symptoms + "\n" + precautions + "\n" + cureArray[0] + "\n" +cureArray[1] + "\n" + cureArray[2] + "\n" + cureArray[3] + "\n" + cureArray[4] + "\n");

        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference(ailment);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ListDisplayAdapter(this, upperTextArray, cureArray, mRef);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy(){
        // Detaching the adapter releases its views before the activity is destroyed.
        mRecyclerView.setAdapter(null);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // This is only a hint to the runtime; the back press is then handled as usual.
        System.gc();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_show_details,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the exit item as handled; other items go to the superclass.
        if(id == R.id.exit_menu){
            if(MainActivity.LOGGING) Log.w(MainActivity.LOGTAG,"ShowDetailsActivity: Exit menu pressed");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Searches the cure database for the query in the launching intent, lists the matches, and opens
 * ShowDetailsActivity with the fields of the row the user taps. onCreate calls searchCureDB, which
 * fills two lists in step. searchResult holds each row's columns joined with ':', and
 * searchResultTobeDisplayed holds column 1 alone for the list adapter. onListItemClick takes the
 * joined string at the tapped position and splits it back into the ailment, roga, symptoms,
 * precautions and up to six cure fields.
 */
package com.cyrotro.sahajaupachara;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class CureSearchActivity extends ListActivity {
	
	/**
	 * Both lists get one entry per row, added together, so index i refers to the same row in each;
	 * onListItemClick relies on the tapped list position indexing searchResult.
	 */
	ArrayList<String> searchResult = new ArrayList<String>();
	ArrayList<String> searchResultTobeDisplayed = new ArrayList<String>();
	/**
	 * These hold the tokens of the last tapped row in column order; only the six cure fields are
	 * reset before each split.
	 */
	String ailment = null;
	String roga = null;
	String symptoms = null;
	String precautions = null;
	String cure1 = null;
	String cure2 = null;
	String cure3 = null;
	String cure4 = null;
	String cure5 = null;
	String cure6 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onCreate()");
		}
		
		Intent intent = getIntent();

		// Get the search query
		String query = intent.getStringExtra("query");
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onCreate() Search query: " + query);
		}
		// Search the DB
		boolean DBDownloaded = intent.getBooleanExtra("DBDownloaded", false);
		String downloadedDBPath = intent.getStringExtra("DownloadedDBPath");
		// A path that comes without the DBDownloaded flag is dropped, so searchCureDB passes null
		// to CureDB.open.
		if (!DBDownloaded) {
			downloadedDBPath = null;
		}
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onCreate(): Use downloaded DB ?: " + (DBDownloaded ? "yes" : "no"));
		}
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onCreate(): Downloaded DB path: " + downloadedDBPath);
		}
		searchCureDB(query, downloadedDBPath);
		// The list is also empty when the database failed to open, because searchCureDB returns
		// before adding rows. finish() does not end onCreate, so the adapter below is still set,
		// on the empty list.
		if (searchResult.isEmpty()) {
			Toast.makeText(CureSearchActivity.this, "No result found", Toast.LENGTH_LONG).show();
			this.finish();
		}
		// Display the search results
		
		setListAdapter(new SearchResultListAdapter(this, R.layout.search_list_adapter, searchResultTobeDisplayed));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Cleared on each click so that a row with fewer tokens does not keep cures from a row
		// tapped earlier.
		cure6 = null;
		cure5 = null;
		cure4 = null;
		cure3 = null;
		cure2 = null;
		cure1 = null;

		super.onListItemClick(l, v, position, id);
		
		String selectedString = searchResult.get(position);
		
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onListItemClick() Selected " + position + ":" + selectedString);
		}
		
		Intent intent = new Intent(getApplicationContext(),	ShowDetailsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		//Tokenize all the details of the selected ailment, empty ones included
		Iterator<String> st = Arrays.asList(selectedString.split(":", -1)).iterator();
		
		// Each field is set only while tokens remain, in column order. The limit of -1 in split
		// keeps trailing empty fields: "A:B::D::" gives six tokens, filling ailment through cure2,
		// and leaves cure3 to cure6 null.
		if (st.hasNext()) {
			ailment = st.next();
			if (st.hasNext()) {
				roga = st.next();
				if (st.hasNext()) {
					symptoms = st.next();
					if (st.hasNext()) {
						precautions = st.next();
						if (st.hasNext()) {
							cure1 = st.next();
							if (st.hasNext()) {
								cure2 = st.next();
								if (st.hasNext()) {
									cure3 = st.next();
									if (st.hasNext()) {
										cure4 = st.next();
										if (st.hasNext()) {
											cure5 = st.next();
											if (st.hasNext()) {
												cure6 = st.next();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		if (MainActivity.LOGGING) {
			Log.i(MainActivity.LOGTAG, "CureSearchActivity: onListItemClick(): Text Tokens to be sent:\n" + ailment + "\n" + roga + "\n" + symptoms + "\n" + precautions + "\n" + cure1 + "\n" + cure2 + "\n" + cure3 + "\n" + cure4 + "\n" + cure5 + "\n");
		}

		
	    intent.putExtra("Ailment", ailment);
		intent.putExtra("Roga", roga);
		intent.putExtra("Symptoms", symptoms);
		intent.putExtra("Precautions", precautions);
		// A cure left null by a short row is sent as an empty string, so each click puts all six
		// Cure extras on the intent.
		if (cure1 == null) {
			intent.putExtra("Cure1", "");
		}
		else {
			intent.putExtra("Cure1", cure1);
		}
		if (cure2 == null) {
			intent.putExtra("Cure2", "");
		}
		else {			
			intent.putExtra("Cure2", cure2);
		}
		if (cure3 == null) {
			intent.putExtra("Cure3", "");
		}
		else {
			intent.putExtra("Cure3", cure3);
		}
		if (cure4 == null) {
			intent.putExtra("Cure4", "");
		}
		else {
			intent.putExtra("Cure4", cure4);
		}
		if (cure5 == null) {
			intent.putExtra("Cure5", "");
		}
		else {
			intent.putExtra("Cure5", cure5);
		}
		if (cure6 == null) {
			intent.putExtra("Cure6", "");
		}
		else {
			intent.putExtra("Cure6", cure6);
		}
		
    	// Now get into the details!!
    	startActivity(intent);
	}
	
   /**
    * Opens the database for MainActivity.language, runs the converted query and turns each cursor
    * row into one joined string plus its column-1 text. On a failed open it finishes the activity
    * and leaves both lists empty.
    */
   void searchCureDB(String query,	String downloadedDBPath) {
		CureDB cureDB = new CureDB(getApplicationContext(), MainActivity.language);
		boolean DBOpen = cureDB.open(downloadedDBPath);
		if (!DBOpen) {
			if (MainActivity.LOGGING) {
				Log.e(MainActivity.LOGTAG, "CureSearchActivity: Database for " + MainActivity.language + " failed to open");
			}
			finish();
			return;
		}
		
		Cursor c = cureDB.queryAllRows(OriyaTransliterator.convertFromUnicodeOriya(query));
		
		// The loop runs once per row counted here; with zero rows it never reads the cursor.
		int numberOfRecords = c.getCount();
		c.moveToFirst();
		String searchResultString = " ";
		// Column 0 starts the string and each later column is appended after ':', a null one as
		// empty. For example, columns "A", "B", null, "D" give "A:B::D".
		for (int i = 1; i <= numberOfRecords; i++) {
			// Column 1 is kept as it is, possibly null, to be the visible text of the list item;
			// the full joined row goes to searchResult at the same index.
			String rawString = c.isNull(1) ? null : c.getString(1);
			searchResultString = c.isNull(0) ? "" : c.getString(0);
			for (int column = 1; column < c.getColumnCount(); column++) {
				searchResultString += ":" + (c.isNull(column) ? "" : c.getString(column));
			}
			
			searchResult.add(searchResultString);
			searchResultTobeDisplayed.add(rawString);
			
			c.moveToNext();
		}
		
		// The cursor is closed before the database it reads from.
		c.close();
		cureDB.close();
		
	}

	/**
	 * Detaches the adapter before the activity goes back, so the list stops holding the result
	 * strings.
	 */
	@Override
	public void onBackPressed() {
		// Garbage collect yourself
		System.gc();
		//Avoid memory leak
		setListAdapter(null);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// Avoid memory leak
		setListAdapter(null);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The exit item clears the adapter and finishes this activity; any other item goes to the
		// superclass.
		switch(item.getItemId()) {
		case R.id.exit_menu:
			if (MainActivity.LOGGING) {
				Log.w(MainActivity.LOGTAG, "CureSearchActivity: Exit menu pressed");
			}
			setListAdapter(null);
			finish();
			return true;
		default:
			// If we did not handle it, return the super class implementation
			return super.onOptionsItemSelected(item);
		}
	}
}

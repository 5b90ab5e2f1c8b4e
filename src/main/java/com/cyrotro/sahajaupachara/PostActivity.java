package com.cyrotro.sahajaupachara;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PostActivity extends ListActivity {

    String postUrlString = null;
    Context mContext = null;
    String downloadedFilePath = null;
    DownloadFileFromURL downloadTask = null;

    String postsXmlUrl = "https://www.posts.example/health_tips_posts_odia.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        mContext = this;

        downloadTask = new DownloadFileFromURL();
        downloadTask.execute(getSharedPreferences(MainActivity.SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(MainActivity.SHARED_PREF_KEY_POSTS_URL, postsXmlUrl));

        ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // display single post
                Intent in = new Intent(getApplicationContext(), PostDisplayActivity.class);

                // get post url
                String postUrl = ((TextView) view.findViewById(R.id.page_url)).getText().toString().trim();

                // pass url to next activity
                in.putExtra("url", postUrl);

                // starting post display activity
                startActivity(in);
            }
        });

        // Setting background theme
        lv.setBackgroundResource(getResources().getIdentifier(MainActivity.themes[MainActivity.theme][1], "drawable", getPackageName()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle action bar item clicks here.

        if(item.getItemId() == R.id.exit_menu) {

            if(MainActivity.LOGGING)Log.w(MainActivity.LOGTAG, "PostActivity: Exit menu pressed");
            // finish from current activity
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A download still running must not reach this screen once it is gone
        downloadTask.cancel(true);
        downloadTask.pDialog.dismiss();
        super.onDestroy();
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if(MainActivity.LOGGING)Log.v(MainActivity.LOGTAG,"DownloadFileFromURL: Starting download");

            pDialog = new ProgressDialog(PostActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... filePath) {
            int count;
            try {

                // Getting root dir path where we could save the downloaded xml file
                String dir = getFilesDir().toString();

                // Download the xml file
                if(MainActivity.LOGGING)Log.v(MainActivity.LOGTAG,"DownloadFileFromURL: Downloading file...");

                URL url = new URL(filePath[0]);

                URLConnection conection = url.openConnection();
                conection.connect();

                conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Update download file path
                downloadedFilePath = dir + "/posts.xml";

                // Output stream
                OutputStream output = new FileOutputStream(downloadedFilePath);

                byte data[] = new byte[1024];

                // copying data from input to output
                while ((count = input.read(data)) != -1) {
                    // writing data to output
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return downloadedFilePath;
            } catch (Exception e) {
                if(MainActivity.LOGGING)Log.e(MainActivity.LOGTAG,e.getMessage());
            }

            return null;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String result) {
            if(MainActivity.LOGGING)Log.v(MainActivity.LOGTAG,"DownloadFileFromURL: Stored the downloaded file at "+downloadedFilePath);

            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();

            // A failed download lists nothing, not a missing or partial file
            if (result == null) {
                Toast.makeText(mContext, "Health tips could not be downloaded", Toast.LENGTH_LONG).show();
                return;
            }

            // Parsing the downloaded xml file
            XmlPostFeedParser parser = new XmlPostFeedParser(mContext);
            final ArrayList postList = parser.parseXmlPostLink(result);

            postUrlString = parser.getPostUrl();

            // Updating parsed XML data into ListView
            runOnUiThread(new Runnable() {
                public void run() {
                    /**
                     * Updating parsed XML data into ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(
                            mContext, postList,
                            R.layout.post_list_adapter, new String[] {XmlPostFeedParser.TAG_URL, XmlPostFeedParser.TAG_TITLE},
                            new int[] {R.id.page_url, R.id.title});

                    /** Setting the Adapter */
                    setListAdapter(adapter);
                }
            });
        }
    }
}

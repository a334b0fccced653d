package net.mivonor.styledo.glb.detail;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Runs with a DetailActivity as context. It inserts addContents at position in that activity's
 * adapter, then asks the activity to refresh.
 */
public class DetailUpdateAsyncTask extends AsyncTask<Void, Integer, Integer> {

    Context context;
    DetailAdapter adapter;
    int position;
    JSONObject addContents;

    /**
     * The context must be a DetailActivity. Any other context throws ClassCastException here.
     */
    public DetailUpdateAsyncTask(Context context) {
        this.context = context;
        adapter = ((DetailActivity) context).adapter;
    }

    public void setPosition(int position, JSONObject addContents) {
        this.position = position;
        this.addContents = addContents;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The adapter is changed here, on the UI thread that reads it. A position below the
        // current count replaces that item. A position at or past the end appends, so no gaps
        // are ever left in the list.
        if(adapter.getCount() > position) {
            adapter.setItem(addContents, position);
        } else {
            adapter.addItem(new DetailAdapter.DetailData(context, addContents));
        }
        ((DetailActivity)context).updateDetailData(context);
    }
}

/*
 * Draws a line chart of the last day's stellar price in USD, using a Firebase Realtime Database
 * node as a shared cache of the raw market JSON. citirePret starts two reads together. The "24h"
 * read draws the cached JSON. The "timestamp" read decides whether the cache is stale and, if it
 * is, starts Get24HPricesTask, which fetches fresh JSON, writes it back and may draw it.
 * datePentruGrafic parses the JSON into price strings and time labels, and GenerateGraph turns
 * those into chart entries and clears the buffers.
 */
package com.myapplication.acc_viewer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.myapplication.acc_viewer.R;
import com.myapplication.acc_viewer.main_content.MarkerViewLineChart;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PriceFragment extends Fragment {

    LineChart lineChart;
    /**
     * Price values as text, in the order of the JSON "prices" array. They are emptied after each
     * drawing.
     */
    ArrayList<String> String_PriceArray24H = new ArrayList<>();
    ArrayList<Float> Float_PriceArray24H = new ArrayList<>();
    /**
     * This list is static; datePentruGrafic() refills it with the labels of the chart it draws.
     */
    public static ArrayList<String> HourAndMinute = new ArrayList<>();
    ProgressBar bar;

    /**
     * done keeps the prices, cached or fetched, from being drawn more than once per instance. Once
     * inserted is set by this instance's own write, the read callback no longer draws and no second
     * refresh is started.
     */
    private boolean inserted = false;
    private boolean done = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_price,container, false);

        bar=v.findViewById(R.id.priceFragmentPB);

        lineChart = v.findViewById(R.id.PriceChart);
        lineChart.setNoDataText("");

        // Uses the touch marker built from custom_marker. It needs touch enabled on the chart, as
        // the next lines set.
        IMarker marker = new MarkerViewLineChart(getActivity(), R.layout.custom_marker);
        lineChart.setMarker(marker);
        lineChart.setTouchEnabled(true);

        lineChart.setNoDataText("");

        // Only starts the asynchronous reads. The chart is drawn later from a callback or from the
        // task.
        citirePret();

        return v;
    }

    public void startGet24HPricesTask(){
        Get24HPricesTask task= new Get24HPricesTask();
        task.execute();
    }

    /**
     * Runs the request synchronously with Call.execute, so it must be called off the main thread;
     * here only Get24HPricesTask.doInBackground calls it.
     */
    public Response HttpRequest() throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://coingecko.p.rapidapi.com/coins/stellar/market_chart?vs_currency=usd&days=1")
                .get()
                .addHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                .addHeader("x-rapidapi-host", "coingecko.p.rapidapi.com")
                .build();

        return client.newCall(request).execute();
    }

    /**
     * Hides the progress bar, converts the buffered strings to floats, builds one entry per price
     * and gives the styled data set to the chart.
     */
    public void GenerateGraph(){

        bar.setVisibility(View.GONE);

        ConvertStringArrayToFloatArray();

        ArrayList<Entry> GraphEntries = new ArrayList<>(); //De aici va incepe interpretarea

        for (int i = 0; i < Float_PriceArray24H.size(); i++){ //Contruim entry-urile pentru graph
            // The x value is the index, so the first price sits at x = 0 and the tenth at x = 9.
            // HourAndMinute is filled in the same loop order, so the same index gives that price's
            // time label.
            GraphEntries.add(new Entry(i, Float_PriceArray24H.get(i)));
        }

        LineDataSet lineDataSet = new LineDataSet(GraphEntries, "[Price]"); //Graficul meu

        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setValueTextSize(20);
        lineDataSet.setDrawValues(true);
        lineDataSet.setLineWidth(1);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setGradientColor(Color.WHITE, Color.WHITE);
        lineDataSet.setDrawFilled(true);

        YAxis yAxisRight = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();
        YAxis yAxis = lineChart.getAxisLeft();

        yAxis.setTextColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);

        xAxis.setTextSize(12);
        yAxis.setTextSize(10);

        xAxis.setGridColor(Color.WHITE);
        yAxis.setGridColor(Color.WHITE);

        yAxis.setDrawGridLines(false);
        xAxis.setDrawGridLines(false);

        yAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);

        // The x formatter returns an empty string, so the index values never show as axis labels.
        xAxis.setValueFormatter(new MyXAxisValueFormatter());
        yAxis.setValueFormatter(new MyYAxisValueFormatter());

        yAxisRight.setEnabled(false);

        LineData lineData = new LineData(lineDataSet);

        lineChart.setData(lineData);

        Description description = lineChart.getDescription();
        description.setEnabled(false);

        lineChart.animateX(2000, Easing.Linear);

        // Clearing is safe once the entries exist, because each Entry already holds its own float
        // copied from the list.
        Float_PriceArray24H.clear();
        String_PriceArray24H.clear();
    }

    public Float ConvertStringToFloat(String priceValue){
        return Float.valueOf(priceValue);
    }

    public void ConvertStringArrayToFloatArray(){

        for(int i = 0; i < String_PriceArray24H.size(); i++){
            Float float_value = ConvertStringToFloat(String_PriceArray24H.get(i));
            Float_PriceArray24H.add(float_value);
        }

    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file in the app's private storage.
     */
    public void WriteFile(String filename, String content) throws IOException {

        FileOutputStream fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
        fos.write(content.getBytes());
        fos.close();
    }

    /**
     * The two setValue calls run asynchronously and are not waited for. The timestamp is stored in
     * seconds as text, so 1301000 ms is written as "1301".
     */
    private void inserarePret(String aux){
        inserted = true;
        FirebaseDatabase rootNode = FirebaseDatabase.getInstance();
        DatabaseReference address = rootNode.getReference("24h");
        address.setValue(aux);


        address = rootNode.getReference("timestamp");
        Long timeStamp = System.currentTimeMillis()/1000;

        address.setValue(timeStamp.toString());

    }

    private void citirePret() {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("24h");
        reference.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                // A failed read or a missing node draws nothing here, and the timestamp read below
                // decides whether to fetch.
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        if(!done) {
                            if(!inserted) {
                                done = true;
                                DataSnapshot dataSnapshot = task.getResult();
                                // The stored value is the raw JSON string written by inserarePret,
                                // which String.valueOf returns as it is.
                                String rez = String.valueOf(dataSnapshot.getValue());
                                try {
                                    datePentruGrafic(rez);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    bar.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });

        FirebaseDatabase.getInstance().getReference("timestamp").get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DataSnapshot> task) {
                if (task.isSuccessful()) {
                    // If the "timestamp" node does not exist, the prices are fetched as when they
                    // are old.
                    if (task.getResult().exists()) {
                        DataSnapshot dataSnapshot = task.getResult();
                        String rez = String.valueOf(dataSnapshot.getValue());
                        // Both values are epoch seconds. A stored 1000 and a current 1301 differ
                        // by 301, which is more than 300, so a fetch starts.
                        Long timeStamp = System.currentTimeMillis()/1000;
                        Long timeStampDatabase = Long.valueOf(rez);
                        // Refresh the stored prices only if they are older than 5 minutes
                        if (timeStamp - timeStampDatabase > 300 && !inserted) {
                                startGet24HPricesTask();
                        }
                        else{
                            Log.e("FARA UPDATE", "NU AU TRECUT 5 MINUTE");
                        }
                        }
                    else if (!inserted) {
                        startGet24HPricesTask();
                    }
                    }
                }
        });
    }

    /**
     * Expects a "prices" array whose elements are [epochMillis, price] pairs. It appends to the
     * price buffer, rebuilds HourAndMinute, then draws. A missing or non-array "prices" ends in a
     * JSONException before anything is drawn.
     */
    private void datePentruGrafic(String rez) throws JSONException { //Datele sunt luate de pe internet, dupa obiectul principal, selectam doar pretul
        JSONObject jsonObject = new JSONObject(rez);
        JSONArray jsonArray = (JSONArray) jsonObject.get("prices");
        HourAndMinute.clear();
        for(int i =0; i < jsonArray.length(); i++){
            JSONArray jsonArrayLotul1 = (JSONArray) jsonArray.get(i);
            String_PriceArray24H.add(jsonArrayLotul1.get(1).toString());
            String s_timeStamp = jsonArrayLotul1.get(0).toString();
            Long timeStamp = Long.parseLong(s_timeStamp);
            // Calendar uses the device's default time zone, so the labels show local clock time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeStamp);
            // Hour and minute are joined without padding, so 14:05 becomes "14:5".
            String hour_minute = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
            HourAndMinute.add(hour_minute);
        }
        GenerateGraph();
    }

    private static class MyXAxisValueFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return "";
        }
    }

    /**
     * Rounds to three decimals with HALF_DOWN and pads to three places, so a value of 0.12 is
     * shown as "$0.120".
     */
    private  static class MyYAxisValueFormatter extends ValueFormatter{
        @Override
        public String getFormattedValue(float value) {
            BigDecimal bigDecimal = BigDecimal.valueOf(value).setScale(3, BigDecimal.ROUND_HALF_DOWN);
            return "$"+bigDecimal;
        }
    }


    /**
     * Fetches fresh prices on a worker thread and stores them in Firebase. onPostExecute hides the
     * progress bar and draws the stored prices when no cached ones were drawn.
     */
    private class Get24HPricesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // A reply with a 2xx status and a JSON body is stored and returned. Any other outcome
            // returns null.
            Response response = null;
            try {
                response = HttpRequest();
                String jsonData = response.body().string();
                // The parse rejects a non-JSON body before it is stored: a JSONException skips
                // inserarePret(). An error reply (a rejected key, a rate limit) is not stored either.
                JSONObject Jobject = new JSONObject(jsonData);
                System.out.println("Datele despre 24h: " + jsonData);  //Rezultatul ca atare
                if (response.isSuccessful()) {
                    inserarePret(jsonData);
                    return jsonData;
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The bar is hidden even when the fetch failed. Drawing happens only for a non-null
            // result when the cached JSON was not drawn first.
            bar.setVisibility(View.GONE);
            if (s != null && !done) {
                done = true;
                try {
                    datePentruGrafic(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Screen where the user picks a device and a from/to time window, then opens the history detail
 * screen for that choice. On creation it binds its views with ButterKnife, wires clicks, and
 * builds a presenter that loads the device list straight away. The presenter calls back through
 * the MainView methods to toggle progress, fill the spinner and write the date labels. On search,
 * the label text is parsed back into dates and split into separate date and time strings before
 * the presenter decides whether to start the search.
 */
package com.aldevio.android.history.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenex.R;
import com.aldevio.android.history.details.HistoryDetail;
import com.aldevio.android.models.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Display search for history playing
 */

public class HistorySearch extends AppCompatActivity implements HistorySearchContract.MainView, View.OnClickListener {

    /**
     * Built in onCreate and used by every click, so it must exist before any listener fires.
     */
    private HistorySearchPresenter mHistorySearchPresenter;
    /**
     * Cached support fragment manager handed to the to-date picker; the from-date click fetches
     * the same manager directly.
     */
    private FragmentManager fragManager;

    //Inject views using ButterKnife
    @BindView(R.id.text_date_from)
    TextView dateFrom;
    @BindView(R.id.text_date_to)
    TextView dateTo;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.image_back)
    ImageView mBack;
    @BindView(R.id.button_start_search)
    Button mStartSearch;
    @BindView(R.id.deviceSpinner)
    Spinner mDeviceSpinner;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the annotated ids
        // up in the inflated view tree and fails if any is missing.
        setContentView(R.layout.activity_history_search);

        //Init ButterKnife
        ButterKnife.bind(this);

        fragManager = getSupportFragmentManager();

        //Init listeners
        dateFrom.setOnClickListener(this);
        dateTo.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mStartSearch.setOnClickListener(this);

        //Init presenter
        mHistorySearchPresenter = new HistorySearchPresenter(this, this, new GetDeviceIntractorImpl(this));
        // Shows the progress bar at once; it is hidden by the presenter when the device list
        // arrives or fails, which is also when the date labels get today's range.
        mHistorySearchPresenter.getDeviceList();

    }

    @Override
    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE rather than GONE, so the bar keeps its space and the layout does not shift.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setSpinnerAdapter(ArrayList<Device> deviceArrayList) {
        // The default ArrayAdapter shows each Device by its toString() and needs
        // R.layout.spinner_item to be a TextView layout.
        mDeviceSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, deviceArrayList));
    }

    @Override
    public void setFromDate(String dateString) {
        dateFrom.setText(dateString);
    }

    @Override
    public void setToDate(String dateString) {
        dateTo.setText(dateString);
    }

    @Override
    public void startSearch(int deviceId, String fromDate, String fromTime, String toDate, String toTime) {
        Intent intent = new Intent(this, HistoryDetail.class);
        // Extras are keyed by plain strings, so the receiving screen must read exactly these
        // names; both times are "HH:mm" and both dates are "yyyy-MM-dd".
        intent.putExtra("DEVICE_ID", deviceId);
        intent.putExtra("FROM_DATE", fromDate);
        intent.putExtra("FROM_TIME", fromTime);
        intent.putExtra("TO_DATE", toDate);
        intent.putExtra("TO_TIME", toTime);
        startActivity(intent);
    }

    @Override
    public void showError() {
        Toast.makeText(this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showInterentError() {
        Toast.makeText(this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_date_from:
                mHistorySearchPresenter.getCustomFromDate(getSupportFragmentManager());
                break;

            case R.id.text_date_to:
                mHistorySearchPresenter.getCustomToDate(fragManager);
                break;

            case R.id.image_back:
                //Go back
                mHistorySearchPresenter.getBack(this);
                break;
            case R.id.button_start_search:
                // Same pattern and locale the presenter formats the labels with, so text it wrote
                // parses back, e.g. "2020-01-05 00:00".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

                //format dates
                Date tempFrom = null;
                try {
                    tempFrom = simpleDateFormat.parse(dateFrom.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    mHistorySearchPresenter.getSearchValues(0, "", "", "", "");
                    return;
                }

                Date tempTo;
                try {
                    tempTo = simpleDateFormat.parse(dateTo.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                    mHistorySearchPresenter.getSearchValues(0, "", "", "", "");
                    return;
                }

                // No device is selected when the list is empty.
                if (mDeviceSpinner.getSelectedItem() == null) {
                    mHistorySearchPresenter.getSearchValues(0, "", "", "", "");
                    return;
                }

                // The selected device's id plus each parsed Date split into "yyyy-MM-dd" and
                // "HH:mm" with English digits, so a Date of 5 Jan 00:00 becomes "2020-01-05" and
                // "00:00" whatever the device locale.
                mHistorySearchPresenter.getSearchValues(((Device) mDeviceSpinner.getSelectedItem()).id,
                        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tempFrom),
                        new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(tempFrom),
                        new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tempTo),
                        new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(tempTo));
                break;
        }

    }
}

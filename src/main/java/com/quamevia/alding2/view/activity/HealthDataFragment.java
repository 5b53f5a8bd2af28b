/*
 * Subclasses choose a feature and a period through the constructor, and every later step reads
 * those two values. onCreateView picks the layout from both, sets the title and calls load. load
 * works out the period start and the days divisor, then posts a query covering that start up to
 * now. On a good reply it hands the readings to show, which fills the chart list and the summary
 * views through value and the two format methods. The static add posts one manual reading to the
 * same endpoint and tells the user only when it fails.
 */
package com.quamevia.alding2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.alding2.R;
import com.quamevia.alding2.entity.CommonResponse;
import com.quamevia.alding2.entity.HealthDataResp;
import com.quamevia.alding2.request.HealthDataRequest;
import com.quamevia.alding2.request.RequestHeader;
import com.quamevia.alding2.request.RequestType;
import com.quamevia.alding2.request.TrackQueryRequest;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpClient;
import com.quamevia.commons.util.JsonParser;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// Base of the health history tabs: the readings of one feature (blood pressure, temperature, steps) since the start
// of one period (last 24 hours, today, this week, this month), listed with their average and peak or sum.
public abstract class HealthDataFragment extends Fragment {
    /**
     * Each kind value selects the layout, the query action, the failure text and which reading
     * field value() uses.
     */
    static final int BLOOD = 0, TEMPERATURE = 1, STEPS = 2;
    /**
     * Period values double as indexes into TITLES, STEP_SUMS and STEP_AVERAGES, so their order
     * must match those arrays.
     */
    static final int H24 = 0, DAY = 1, WEEK = 2, MONTH = 3;
    /**
     * Index 0 is never read, because the H24 title is the literal 24H.
     */
    private static final int[] TITLES = { 0, R.string.today, R.string.this_week, R.string.this_month };
    /**
     * H24 and DAY share the day strings, since both cover a single day.
     */
    private static final int[] STEP_SUMS = { R.string.sum_setp_day, R.string.sum_setp_day, R.string.sum_setp_week,
            R.string.sum_setp_month };
    private static final int[] STEP_AVERAGES = { R.string.average_setp_day, R.string.average_setp_day,
            R.string.average_setp_week, R.string.average_setp_month };
    private final int kind, period;
    private Activity activity;
    private View view;
    /**
     * This is the divisor for the step average. It stays 1 for H24 and DAY, so there the average
     * equals the sum. load sets it before the query is sent, so show always sees the final value.
     */
    private int days = 1;

    protected HealthDataFragment(int kind, int period) {
        this.kind = kind;
        this.period = period;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Temperature and steps use one layout for every period; only blood has a separate 24-hour
        // layout.
        int layout = kind == STEPS ? R.layout.pedometer : kind == TEMPERATURE ? R.layout.temperature
                : period == H24 ? R.layout.blood_24h : R.layout.blood;
        view = inflater.inflate(layout, container, false);
        ((TextView) view.findViewById(R.id.TV_title)).setText(period == H24 ? "24H" : getString(TITLES[period]));
        // The reply arrives asynchronously and writes into view, so view must be assigned before
        // this call.
        load();
        return view;
    }

    private void load() {
        Calendar start = Calendar.getInstance();
        if (period == H24) {
            // This is a rolling window: at 15:30 the start is 15:30 yesterday.
            start.add(Calendar.HOUR_OF_DAY, -24);
        } else {
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            if (period == WEEK) {
                // Calendar numbers Sunday as 1 through Saturday as 7, and this maps that to Monday
                // as 1 through Sunday as 7. On a Wednesday (4) it gives (4+5)%7+1 = 3, and the
                // next line moves the start back 2 days to Monday midnight. days counts today too.
                days = (start.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday starts the week
                start.add(Calendar.DAY_OF_MONTH, 1 - days);
            } else if (period == MONTH) {
                // On the 15th, days is 15 and the start becomes the 1st at midnight.
                days = start.get(Calendar.DAY_OF_MONTH);
                start.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        RequestType.Action action = kind == BLOOD ? RequestType.Action.HEALTH_BLOOD_DATA_QUERY
                : kind == TEMPERATURE ? RequestType.Action.HEALTH_THERMOMETER_DATA_QUERY
                : RequestType.Action.HEALTH_PEDOMETER_DATA_QUERY;
        // The query runs from the period start to the moment of sending, and both ends use
        // DATE_TIME_FORMAT.
        TrackQueryRequest request = new TrackQueryRequest(DateFormats.DATE_TIME_FORMAT.format(start.getTime()),
                DateFormats.DATE_TIME_FORMAT.format(new Date()),
                new RequestHeader(activity, RequestType.Module.HEALTH, action));
        // The failure text is chosen here and captured as final, so both callbacks toast the same
        // feature-specific message.
        final int failure = kind == BLOOD ? R.string.get_blood_failure
                : kind == TEMPERATURE ? R.string.get_temperature_failure : R.string.get_pedometer_failure;
        HttpClient.post(activity, getString(R.string.url_health_manager), new ByteArrayEntity(request.build().toByteArray()),
                null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        try {
                            HealthDataResp resp = JsonParser.fromJson(content, HealthDataResp.class);
                            // Only state 1 with a readings list is shown. Any other state, a null
                            // list or a parse exception falls through to the failure toast.
                            if (resp.getState() == 1 && resp.getDatas() != null) {
                                show(resp.getDatas());
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.show(activity, failure);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        // A network or HTTP failure gets the same toast as a bad reply.
                        ToastUtils.show(activity, failure);
                    }
                });
    }

    // Hands the platform a reading taken by hand at the pickers' date and time (ActivityBloodAddData,
    // ActivityTemperatureAddData); the failure text shows when it isn't kept.
    static void add(Context context, RequestType.Action action, DatePicker date, TimePicker clock, int sbp, int bdp,
            int hr, double temperature, final int failure) {
        // The callbacks toast through the application context, which stays valid after the calling
        // screen has closed.
        final Context app = context.getApplicationContext();
        Calendar time = Calendar.getInstance();
        // Seconds are zeroed. DatePicker months are 0-based like Calendar's, so they pass straight
        // through, and the hour is the picker's 0 to 23 value.
        time.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), clock.getCurrentHour(), clock.getCurrentMinute(), 0);
        // All four values go into every request, whatever the action.
        HealthDataRequest request = new HealthDataRequest(DateFormats.DATE_TIME_FORMAT.format(time.getTime()), sbp, bdp,
                hr, temperature, new RequestHeader(context, RequestType.Module.HEALTH, action));
        HttpClient.post(context, context.getString(R.string.url_health_manager),
                new ByteArrayEntity(request.build().toByteArray()), null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        try {
                            // State 1 means the reading was kept and nothing is shown. Another
                            // state or a parse exception falls through to the toast.
                            if (JsonParser.fromJson(content, CommonResponse.class).getState() == 1) return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtils.show(app, failure);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                        ToastUtils.show(app, failure);
                    }
                });
    }

    private void show(List<HealthDataResp.Reading> readings) {
        List<String> rows = new ArrayList<String>();
        // total sums the feature's main value (systolic, temperature or steps); totalBdp and
        // totalHr matter only for blood.
        double total = 0, totalBdp = 0, totalHr = 0;
        HealthDataResp.Reading peak = null;
        for (HealthDataResp.Reading r : readings) {
            total += value(r);
            totalBdp += r.getBdp();
            totalHr += r.getHr();
            // The strict > keeps the first of several equal highs. For blood, the peak is the
            // reading with the highest systolic value.
            if (peak == null || value(r) > value(peak)) {
                peak = r;
            }
            // Each row is the reading's time, three spaces and its formatted value, in the order
            // the server sent them.
            rows.add(r.getTime() + "   " + format(r));
        }
        ((ListView) view.findViewById(R.id.chart)).setAdapter(
                new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        TextView average = (TextView) view.findViewById(R.id.TV_average);
        int n = readings.size();
        if (kind == STEPS) {
            ((TextView) view.findViewById(R.id.TV_sum)).setText(getString(STEP_SUMS[period]) + (int) total);
            average.setText(getString(STEP_AVERAGES[period]) + (int) (total / days));
        } else if (n == 0) {
            ToastUtils.show(activity, period <= DAY
                    ? (kind == BLOOD ? R.string.today_no_blood_data : R.string.today_no_temperature_data)
                    : (kind == BLOOD ? R.string.no_valid_blood_data : R.string.no_valid_temperature_data));
        } else {
            // Blood averages round each field separately: systolic 120 and 131 average 125.5,
            // shown as 126. Temperature keeps one decimal under Locale.US, so the separator is
            // always a dot. peak is non-null here because n > 0.
            average.setText(kind == BLOOD
                    ? format(Math.round(total / n), Math.round(totalBdp / n), Math.round(totalHr / n))
                    : String.format(Locale.US, "%.1f", total / n));
            ((TextView) view.findViewById(R.id.TV_peak_value)).setText(format(peak));
        }
    }

    /**
     * Returns the main measure of a reading, which drives the totals and the choice of peak.
     */
    private double value(HealthDataResp.Reading r) {
        return kind == BLOOD ? r.getSbp() : kind == TEMPERATURE ? r.getTemperature() : r.getSteps();
    }

    private String format(HealthDataResp.Reading r) {
        return kind == BLOOD ? format(r.getSbp(), r.getBdp(), r.getHr())
                : kind == TEMPERATURE ? String.format(Locale.US, "%.1f", r.getTemperature()) : String.valueOf(r.getSteps());
    }

    /**
     * Labels come from resources, and the numbers print as whole values.
     */
    private String format(long sbp, long bdp, long hr) {
        return getString(R.string.sbp) + " " + sbp + "  " + getString(R.string.bdp) + " " + bdp + "  "
                + getString(R.string.hr) + " " + hr;
    }
}

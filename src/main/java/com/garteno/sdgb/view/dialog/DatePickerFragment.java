/*
 * A DialogFragment whose dialog starts on the current date and reports the picked date through
 * onDateSet to the default EventBus.
 */
package com.garteno.sdgb.view.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.android.pc.ioc.event.EventBus;
import com.garteno.sdgb.entity.event.DateEntityBean;

import java.util.Calendar;

/**
 * Date picker opened on today; the date set is posted on the EventBus as a DateEntityBean with
 * month counted from 1.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        DateEntityBean bean = new DateEntityBean();
        bean.setYear(year);
        // DatePicker months run from 0, so March arrives as 2 and is posted as 3.
        bean.setMonth(monthOfYear + 1);
        bean.setDay(dayOfMonth);
        // Only subscribers registered for DateEntityBean at this moment receive it.
        EventBus.getDefault().post(bean);
    }
}

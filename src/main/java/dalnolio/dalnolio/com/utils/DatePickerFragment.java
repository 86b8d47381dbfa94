package dalnolio.dalnolio.com.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Date picker opened at the date given in the arguments "Year", "Month" (0-based) and "Day". The
 * picked date goes to the hosting activity, which must implement DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        int year = arguments.getInt("Year");
        int month = arguments.getInt("Month");
        int day = arguments.getInt("Day");
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
    }
}

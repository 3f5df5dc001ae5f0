/*
 * Shows the calibration status layout as a dialog under a caller-chosen title and closes it when
 * its OK button is pressed. newInstance puts the title in the arguments bundle, which Android
 * keeps when it re-creates the fragment. onCreateView reads the title back and sets it on the
 * dialog.
 */
package se.peltalia.compass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

public class SensorCalibStatusDialogFragment extends DialogFragment {

    private static String CLASS_NAME = "SensorCalibStatusDialogFragment";

    private static String DIALOG_TITLE = "DIALOG_TITLE";

    public static SensorCalibStatusDialogFragment newInstance(String dialogTitle) {
        SensorCalibStatusDialogFragment f = new SensorCalibStatusDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sensorcalibstatus, container, false);

        String title = getArguments().getString(DIALOG_TITLE);
        // getDialog is non-null here because the fragment is shown as a dialog, as MainActivity
        // does through show.
        getDialog().setTitle(title);

        // Get confirm button reference and add action to it
        Button okBtn = view.findViewById(R.id.dialogSensorCalibStatus_okBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return view;
    }
}

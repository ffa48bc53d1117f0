/*
 * Hosts two tabs, a report view and a chart view, that share one frame layout inside this
 * fragment's inflated layout. Each time the view is created, the report tab is marked selected and
 * its fragment is placed in the frame. The two button listeners then swap the frame's content with
 * a fragment transaction. They also swap the selected_tab and unselected_tab background colours,
 * so the highlighted button matches the fragment shown.
 */
package com.pelrivo.naturaleducation;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AttendanceReportFragment extends Fragment
{
    private View view;
    /**
     * Both child fragments are created once per instance of this fragment and reused on every
     * switch, so toggling tabs puts the same two objects back into the frame rather than new ones.
     */
    AttendanceReport attendanceReport = new AttendanceReport();
    AttendanceChart attendanceChart = new AttendanceChart();

    private Button attendanceReportButton,attendanceChartButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.attendance_report_fragment,container,false);

        attendanceReportButton = (Button)view.findViewById(R.id.attendance_report_fragment_report);
        attendanceChartButton = (Button)view.findViewById(R.id.attendance_report_fragment_chart);

        attendanceReportButton.setTextColor(Color.parseColor("#ffffff"));
        attendanceChartButton.setTextColor(Color.parseColor("#ffffff"));

        attendanceReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
        attendanceChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));

        // Shows the report fragment by default; this runs on every view creation, so coming back
        // to this screen resets it to the report tab.
        getFragmentManager().beginTransaction().replace(R.id.attendance_report_fragment_frameLayout,attendanceReport).commit();


        attendanceChartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getFragmentManager().beginTransaction().replace(R.id.attendance_report_fragment_frameLayout,attendanceChart).commit();
                attendanceReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                attendanceChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
            }
        });

        attendanceReportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                attendanceReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.selected_tab));
                attendanceChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.unselected_tab));
                getFragmentManager().beginTransaction().replace(R.id.attendance_report_fragment_frameLayout,attendanceReport).commit();
            }
        });




        return view;
    }
}

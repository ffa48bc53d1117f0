/*
 * Hosts a two-tab area that swaps an ExamReport and an ExamChart in one frame layout. The report
 * tab is shown and coloured as selected on creation. Each button replaces the frame's fragment and
 * swaps the two background colours.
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

public class ExamReportFragment extends Fragment {
    private Button examReportButton, examChartButton;
    /**
     * One instance of each tab is kept for the life of this fragment and passed to every replace
     * call.
     */
    ExamReport examReport = new ExamReport();
    ExamChart examChart = new ExamChart();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.exam_report_fragment, container, false);

        examReportButton = (Button) view.findViewById(R.id.exam_report_fragment_ExamReport);
        examChartButton = (Button) view.findViewById(R.id.exam_report_fragment_ExamChart);

        getFragmentManager().beginTransaction().replace(R.id.exam_report_fragment_frameLayout, examReport).commit();
        examReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
        examChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
        // Both buttons keep white text; only the background colour marks the selected tab.
        examReportButton.setTextColor(Color.parseColor("#ffffff"));
        examChartButton.setTextColor(Color.parseColor("#ffffff"));

        examReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is replaced even when this tab is already selected.
                examReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                getFragmentManager().beginTransaction().replace(R.id.exam_report_fragment_frameLayout, examReport).commit();
                examChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
            }
        });

        examChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                examChartButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_tab));
                getFragmentManager().beginTransaction().replace(R.id.exam_report_fragment_frameLayout, examChart).commit();
                examReportButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.unselected_tab));
            }
        });

        return view;
    }
}

/*
 * Lists report reasons, one row each, and shows a mark on the rows whose bean reports isClick.
 * Tapping a row's text only passes its position to the OnReportClickListener. The adapter never
 * changes an item, so a mark moves only when the beans change and the rows are bound again.
 */
package com.talvoro.nxlearn.player.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvoro.nxlearn.R;
import com.talvoro.nxlearn.databean.ReportBean;

import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ReportBean> reports;
    private OnReportClickListener listener;

    /**
     * The list is kept by reference, and row count and content follow it.
     */
    public ReportAdapter(Context context, List<ReportBean> reports) {
        this.reports = reports;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
        return new ReportAdapter.ReportHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The mark's visibility is set in both branches, so a recycled row never keeps another
        // item's mark.
        if (reports.get(position).isClick()) {
            ((ReportAdapter.ReportHolder) holder).reportMark.setVisibility(View.VISIBLE);
        } else {
            ((ReportAdapter.ReportHolder) holder).reportMark.setVisibility(View.GONE);
        }

        ((ReportAdapter.ReportHolder) holder).reportText.setText(reports.get(position).getMessage());
        ((ReportAdapter.ReportHolder) holder).reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The listener must be set before any
                // tap, because it is called without a null check.
                listener.onReportClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public class ReportHolder extends RecyclerView.ViewHolder {

        TextView reportText;
        ImageView reportMark;

        public ReportHolder(View view) {
            super(view);
            this.reportText = (TextView) view.findViewById(R.id.report_text);
            this.reportMark = (ImageView) view.findViewById(R.id.report_mark);
        }
    }

    public void setListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    public interface OnReportClickListener {
        public void onReportClick(int position);
    }
}

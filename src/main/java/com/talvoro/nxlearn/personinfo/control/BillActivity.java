/*
 * Screen titled with the bill string, with a back button and a vertical list whose rows come from
 * item_bill. onCreate sets the content view, then initViews binds the title, back layout and list,
 * and setupList sets the title and attaches a LinearLayoutManager and a BillAdapter. initViews
 * must run first because setupList uses the views it finds.
 */
package com.talvoro.nxlearn.personinfo.control;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvoro.nxlearn.R;

import java.util.List;

import unnamed.ClickUtils;

public class BillActivity extends AppCompatActivity {
    private RelativeLayout backLayout;
    private RecyclerView billRecycler;

    private TextView titleName;
    private BillAdapter billAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        initViews();
        setupList();
    }

    private void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        billRecycler = (RecyclerView) findViewById(R.id.bill_recycler);

        // Back finishes the activity only when ClickUtils.isValidClick() allows the click.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isValidClick()) {
                    BillActivity.this.finish();
                }
            }
        });
    }

    private void setupList() {
        // getText returns a CharSequence, so any styling in the string resource is kept, unlike
        // getString.
        titleName.setText(getText(R.string.bill));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        billRecycler.setLayoutManager(linearLayoutManager);
        billAdapter = new BillAdapter(this);
        billRecycler.setAdapter(billAdapter);
    }

    /**
     * Adapter over a list of strings; the row count is the list's size.
     */
    public class BillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<String> bills;

        public BillAdapter(Context context) {
            this.context = context;

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // lets the row's layout params resolve.
            View billItemView = LayoutInflater.from(context).inflate(R.layout.item_bill, parent, false);
            return new BillItemHolder(billItemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // A null list and an empty list both give zero rows, so no holder is created or bound.
            if (bills != null && bills.size() > 0) {
                return bills.size();
            }
            return 0;
        }

        /**
         * Keeps the type and value TextViews of one item_bill row, found once when the holder is
         * created.
         */
        class BillItemHolder extends RecyclerView.ViewHolder {
            private TextView typeText, valueText;


            public BillItemHolder(View itemView) {
                super(itemView);
                typeText = (TextView) itemView.findViewById(R.id.bill_type);
                valueText = (TextView) itemView.findViewById(R.id.bill_value);
            }
        }
    }


}

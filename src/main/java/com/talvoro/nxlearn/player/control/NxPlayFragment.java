/*
 * Shows the activity_nx_player layout as a fragment. Once the host activity exists, it finds the
 * player_layout RecyclerView and then calls refresh. The view is found by searching the activity's
 * whole view tree, not this fragment's own view.
 */
package com.talvoro.nxlearn.player.control;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvoro.nxlearn.R;

public class NxPlayFragment extends Fragment implements View.OnClickListener{

    private RecyclerView playerList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.activity_nx_player, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRecyclerView runs first so that playerList is set before refresh runs.
        initRecyclerView();
        refresh();
    }

    private void initRecyclerView(){
        // The lookup only succeeds after the activity's content view has been set, which
        // onActivityCreated guarantees.
        this.playerList = getActivity().findViewById(R.id.player_layout);
    }

    private void refresh(){

    }

    @Override
    public void onClick(View v) {

    }
}

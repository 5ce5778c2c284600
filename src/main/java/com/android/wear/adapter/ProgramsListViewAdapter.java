/*
 * Adapts a list of program objects to a WearableListView. It shows each program's name in a
 * ProgramsListViewItemRow and stores the whole program object as the row's tag.
 */
package com.android.wear.adapter;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.view.ViewGroup;

import com.android.wear.pojo.ProgramsDataMap;

import java.util.List;

public class ProgramsListViewAdapter extends WearableListView.Adapter {
    private Context context;
    private List<ProgramsDataMap> programsList;

    public ProgramsListViewAdapter(Context context, List<ProgramsDataMap> programsList) {
        super();
        this.context = context;
        this.programsList = programsList;
    }

    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new WearableListView.ViewHolder(new ProgramsListViewItemRow(context));
    }
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int i) {
        ProgramsListViewItemRow itemRow = (ProgramsListViewItemRow) viewHolder.itemView;
        ProgramsDataMap programsDataMap = programsList.get(i);
        itemRow.getText().setText(programsDataMap.getName());
        // Tagging the full object rather than only the name lets whoever reads the tag reach the
        // program's id, type and active flag.
        itemRow.setTag(programsDataMap);
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows and onBindViewHolder is never
        // asked for a position.
        if(programsList == null){
            return 0;
        }
        return programsList.size();
    }
}

/*
 * Lists the programs held in the shared app data and runs one when it is tapped. A tap shows that
 * row's overlay, sends a "run" message carrying the program id, and locks the list so it ignores
 * scrolling and taps. The lock lasts until refreshDisplayOnProgramActionReceived reports the
 * outcome, which unlocks the list, hides the overlay and shows a success or error toast. With no
 * programs the screen shows only an empty-list message.
 */
package com.android.wear.activities;

import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wear.adapter.ProgramsListViewAdapter;
import com.android.wear.adapter.ProgramsListViewItemRow;
import com.android.wear.application.DigitalLifeWearApplication;
import com.android.wear.pojo.AlertDataMap;
import com.android.wear.pojo.CameraSnapshotDataMap;
import com.android.wear.pojo.DeviceChangeRequestDataMap;
import com.android.wear.pojo.ProgramsDataMap;
import com.android.wear.utilities.DLWearAppData;
import com.att.digitallife.android.phone22.R;

import java.util.ArrayList;

public class ProgramsActivity extends BaseActivity implements WearableListView.ClickListener{

    private WearableListView wearableListView;
    private TextView header,noPrograms;
    private View animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);

        wearableListView = (WearableListView) findViewById(R.id.wearable_list_view);
        header = (TextView) findViewById(R.id.header);
        noPrograms = (TextView) findViewById(R.id.noPrograms);
        // A null or empty program list leaves the list view without adapter, click listener or
        // scroll listener and shows the noPrograms text instead.
        if(DLWearAppData.getInstance().getProgramsArrayList()!=null && !DLWearAppData.getInstance().getProgramsArrayList().isEmpty()){
            wearableListView.setAdapter(new ProgramsListViewAdapter(this, DLWearAppData.getInstance().getProgramsArrayList()));
            wearableListView.setClickListener(this);

            wearableListView.addOnScrollListener(new WearableListView.OnScrollListener() {
                @Override
                public void onScroll(int i) {

                }

                @Override
                public void onAbsoluteScrollChange(int i) {
                    // Slides the header up by the scroll offset; offsets of 0 or less leave it
                    // where it was.
                    if (i > 0) {
                        header.setY( -i);
                    }
                }

                @Override
                public void onScrollStateChanged(int i) {

                }

                @Override
                public void onCentralPositionChanged(int i) {

                }
            });
        }else {
            noPrograms.setVisibility(View.VISIBLE);

        }


    }

    @Override
    protected void updateAmbientDisplay() {

    }

    @Override
    protected void onGoogleApiConnect() {

    }

    @Override
    protected void refreshDisplayOnALertsReceived(ArrayList<AlertDataMap> alarmsArrayList) {

    }

    @Override
    protected void refreshDisplayOnSnapshotReceived(CameraSnapshotDataMap cameraSnapshotDataMap, boolean isSuccess) {

    }

    @Override
    protected void refreshDisplayOnDCRReceived(DeviceChangeRequestDataMap dcrDataMap) {

    }

    @Override
    protected void refreshDisplayOnProgramActionReceived(final boolean isSuccess) {
        // The toast and the list changes run on the UI thread; the wrapping Thread is only used as
        // a Runnable.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is unlocked for success and failure alike, so any result, good or bad,
                // ends the wait.
                enableListScroll(true);
                if (isSuccess) {
                    Toast.makeText(DigitalLifeWearApplication.getAppContext(), getResources().getString(R.string.program_ran), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(DigitalLifeWearApplication.getAppContext(), getResources().getString(R.string.error_occured), Toast.LENGTH_SHORT).show();

                }

            }
        }));
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    protected void showPinPadorBypassList(boolean showPinPad, String actionType) {

    }

    /**
     * When false, the touch listener consumes every touch event so the list can neither scroll nor
     * be tapped. Every touch event shows a please-wait toast. When true, the listener is
     * removed and the last overlay is hidden.
     */
    private void enableListScroll(boolean flag ){
        if(flag){
            // Clearing the listener gives the list its normal scroll and tap handling again.
            wearableListView.setOnTouchListener(null);
            // animationView is still null if no row has been tapped yet.
            if(animationView!=null)
                animationView.setVisibility(View.INVISIBLE);
        }else{
            wearableListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Toast.makeText(DigitalLifeWearApplication.getAppContext(), getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    // ACTION_MOVE and every other action return true alike, so each event is
                    // consumed.
                    if(event.getAction()==MotionEvent.ACTION_MOVE)
                        return true;
                    return true;
                }
            });
        }

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // The row's tag is expected to be its ProgramsDataMap; a row with a null tag is ignored.
        ProgramsDataMap mProgramsDataMap = (ProgramsDataMap)viewHolder.itemView.getTag();
        if(mProgramsDataMap!=null){
            ProgramsListViewItemRow programsListViewItemRow = ((ProgramsListViewItemRow)viewHolder.itemView);
            // Remembered so that enableListScroll(true) can hide this row's overlay once the
            // result arrives.
            animationView = programsListViewItemRow.getRlOverlay();
            animationView.setVisibility(View.VISIBLE);
            // The id is sent as the bytes of its string form in the platform default charset.
            sendMessage("run",mProgramsDataMap.getId().toString().getBytes());
            // Locked after sending, so further taps cannot start a second run before the result
            // returns.
            enableListScroll(false);
        }
    }
}

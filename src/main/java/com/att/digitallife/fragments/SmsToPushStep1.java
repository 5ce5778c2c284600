/*
 * Runs the first step of a multi-step flow: it lists the programs that will be affected, split
 * into active and paused lists, and hands them to the next step. getPrograms runs from
 * onCreateView once the views are found. It copies stpCompliantPrograms and keeps only programs
 * that have no event trigger, or a motion-detected trigger from a valid camera filter or camera
 * device. Those programs must also carry an SMS notification, and they are collected in
 * itemsToUpdate while their labels fill the actives and holds lists. Next passes itemsToUpdate to
 * the delegate's proceedToStep2, and Exit finishes the host activity.
 */
package com.att.digitallife.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.digitallife.activity.SmsToPushSteps;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.utilities.Utilities;

import java.util.ArrayList;

public class SmsToPushStep1 extends Fragment implements View.OnClickListener {

    /**
     * Working copy of the app's compliant program list, replaced on each getPrograms call.
     */
    private ArrayList<CondensedProgram> condensed = new ArrayList<>();
    /**
     * Programs that pass both filters; this list is what Next hands to step 2.
     */
    private ArrayList<CondensedProgram> itemsToUpdate = new ArrayList<>();
    // list is active
    private ArrayList<String> actives = new ArrayList<>();
    // list is hold
    private ArrayList<String> holds = new ArrayList<>();

    private ProgramsAdapter activeAdapter;
    private ProgramsAdapter holdAdapter;

    /**
     * Supplied only through newInstance; Next calls it to move to step 2.
     */
    private SmsToPushSteps.STPStepDelegate stpStepDelegate;
    private View rootView;

    private ListView activeListView;
    private ListView holdListView;
    private View ftvExitLayout;
    private View btnNext;

    public static SmsToPushStep1 newInstance(SmsToPushSteps.STPStepDelegate stpStepDelegate) {
        SmsToPushStep1 fragment = new SmsToPushStep1();
        fragment.stpStepDelegate = stpStepDelegate;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sms_to_push_step1_fragment, container, false);

        activeListView = (ListView) rootView.findViewById(R.id.activePrograms);
        holdListView = (ListView) rootView.findViewById(R.id.pausedPrograms);
        ftvExitLayout = rootView.findViewById(R.id.ftvExitLayout);
        btnNext = rootView.findViewById(R.id.btnNext);

        ftvExitLayout.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Needs rootView and both list views assigned above, since it sets their adapters,
        // visibility and heights.
        getPrograms();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads condensed programs from app data. Filter out triggered programs that are not motion
     * detected and programs without SMS notifications. Make separate lists of active and held
     * programs. Show/Hide headers with corresponding lists.
     */
    private void getPrograms() {
        // Without an activity no adapter can be built, so the lists are left untouched.
        if(getActivity() == null) {
            return;
        }
        condensed.clear();
        // ArrayList.clone is shallow: the list is separate from the app data's list, but the
        // program objects are shared.
        condensed = (ArrayList<CondensedProgram>) DLAppData.instance().stpCompliantPrograms.clone();
        actives.clear();
        holds.clear();
        String label;
        boolean isSMSSeen;
        for(CondensedProgram program : condensed) {
            isSMSSeen = false;
            // With more than one "__" part the third part is the label. "a__b__Front door" gives
            // "Front door". Otherwise the first part is used.
            String[] programName = program.getName().split("__");
            if(programName != null && programName.length > 2) {
                label = programName[2];
            } else {
                label = programName[0];
            }
            // Kept: no trigger; or trigger label "motion-detected" (any case) whose dguid is a
            // valid camera filter or whose dtype is "camera". Any other trigger, e.g.
            // "door-opened", skips the program.
            if(program.getEventTrigger() == null || ("motion-detected".equalsIgnoreCase(
                    program.getEventTrigger().getEventLabel()) && (DLAppData.instance().getDomainConfig()
                                                                            .isValidCameraFilter(
                                                                                    program.getEventTrigger()
                                                                                           .getDguid())
                            || "camera".equalsIgnoreCase(
                            program.getEventTrigger().getDtype())))) {
                // Any notification of type "sms" (any case) qualifies the program; the loop does
                // not stop early.
                for(Notification notif : program.getNotifications()) {
                    if(notif.getType().equalsIgnoreCase("sms")) {
                        isSMSSeen = true;
                    }
                }
                if(!isSMSSeen) {
                    continue; // skip programs without SMS notifications
                }
                itemsToUpdate.add(program);
                // isActive decides which list the label goes to, so each kept program appears in
                // exactly one list.
                if(program.isActive()) {
                    actives.add(label);
                } else {
                    holds.add(label);
                }
            }
        }
        activeAdapter = new ProgramsAdapter(getActivity(), actives);
        activeListView.setAdapter(activeAdapter);
        // An empty list and its header are both hidden.
        activeListView.setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);
        (rootView.findViewById(R.id.tvActiveHeader)).setVisibility(actives.size() == 0 ? View.GONE : View.VISIBLE);

        holdAdapter = new ProgramsAdapter(getActivity(), holds);
        holdListView.setAdapter(holdAdapter);
        holdListView.setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);
        (rootView.findViewById(R.id.tvPausedHeader)).setVisibility(holds.size() == 0 ? View.GONE : View.VISIBLE);

        // Run after both adapters are set, because the helper returns early when a list has no
        // adapter.
        setListViewHeightBasedOnChildren(activeListView);
        setListViewHeightBasedOnChildren(holdListView);
    }
    /**
     * Here handling click events of exit button and next button.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ftvExitLayout) {
            getActivity().finish();
        } else if(v.getId() == R.id.btnNext) {
            stpStepDelegate.proceedToStep2(itemsToUpdate);
        }
    }

    /**
     * Shows one row per label string; the item id is simply the position.
     */
    class ProgramsAdapter extends BaseAdapter {
        private ArrayList<String> list;
        private Context context;

        ProgramsAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when the ListView supplies one and inflates only when it is
            // null.
            if(view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.stp_program_item, viewGroup, false);
            }
            TextView stpProgName = (TextView) view.findViewById(R.id.stp_program_title);
            stpProgName.setText(Utilities.updateTextCase(list.get(i)));
            return view;
        }
    }

    /**
     * Sets the list's height to the sum of its row heights plus the dividers between rows, so
     * every row shows at once, e.g. 3 rows of 48 px with a 1 px divider give 144 + 2 = 146.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if(listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for(int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null forces a fresh row for each measurement. measure(0, 0) uses an
            // unspecified spec, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}

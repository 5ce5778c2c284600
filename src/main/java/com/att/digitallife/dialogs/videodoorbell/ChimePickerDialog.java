/*
 * Lets the user pick a doorbell chime from a list and set a volume on a seek bar. Each row's icon
 * plays or stops a preview through ChimeManager. The adapter is registered as the manager's
 * play-state listener while the dialog is resumed, so rows redraw their play or pause glyph as
 * previews start and finish. On pause, the parent first calls saveChanges to write the chosen
 * chime and volume into the shared settings. This class then detaches the listener and resets the
 * manager so no preview keeps playing.
 */
package com.att.digitallife.dialogs.videodoorbell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.videodoorbell.Chime;
import com.att.digitallife.fragments.videodoorbell.ChimeManager;

import java.util.List;

public class ChimePickerDialog extends VideoDoorBellSubSettingsDialog {

    private ChimeAdapter chimeAdapter;
    private SeekBar volumeSeekBar;
    private ChimeManager chimeManager;

    @Override
    public String getTitle() {
        return getString(R.string.chime_selection);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_chime_settings, container, false);
        volumeSeekBar = ((SeekBar) contentView.findViewById(R.id.volumeSeekBar));
        // setting seekBar MAX to (VOLUME_MAX - VOLUME_MIN) rather than VOLUME_MAX
        volumeSeekBar.setMax(videoDoorBellSettings.getVolumeMax() - videoDoorBellSettings.getVolumeMin());
        // The seek bar runs from zero, so the stored volume is shifted down by the minimum. For
        // example, with min 1 and max 10 the bar's max is 9, and a volume of 4 shows as progress
        // 3.
        volumeSeekBar.setProgress(translateVolumeValueToSeekBarValue());

        ListView chimeListView = ((ListView) contentView.findViewById(R.id.chimeListView));
        chimeListView.setOnItemClickListener(onItemClickListener);

        // Chimes
        chimeManager = new ChimeManager();
        // The currently saved chime value is looked up so its row starts out checked.
        chimeAdapter = new ChimeAdapter(chimeManager
                .getChimeByValue(videoDoorBellSettings.getChime()));
        chimeAdapter.setChimeList(chimeManager.getSelectableChimes());
        chimeListView.setAdapter(chimeAdapter);

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so preview callbacks only redraw the list while the
        // dialog is visible.
        chimeManager.setPlayStateChangeListener(chimeAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // completely stop the sound play
        chimeManager.clearPlayStateChangeListener();
        // Runs after super.onPause, which has already saved the chime and volume and dismissed the
        // dialog.
        chimeManager.reset();
    }

    @Override
    public void saveChanges() {
        videoDoorBellSettings.setChime(chimeAdapter.getSelectedSound());
        // The volume is stored as a string; the seek bar position is shifted back up by the
        // minimum first.
        videoDoorBellSettings.setVolume(String.valueOf(translateSeekBarValueToVolumeValue()));
    }

    private int translateVolumeValueToSeekBarValue() {
        return videoDoorBellSettings.getVolume() - videoDoorBellSettings.getVolumeMin();
    }

    /**
     * Inverse of the translation above: progress 3 with min 1 gives volume 4.
     */
    private int translateSeekBarValueToVolumeValue() {
        return volumeSeekBar.getProgress() + videoDoorBellSettings.getVolumeMin();
    }

    // click to select a chime
    private final AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a row only changes the adapter's choice; nothing reaches the
                    // settings object until saveChanges.
                    chimeAdapter.setSelectedSound(position);
                    // Redraws every row so the old row's checkbox clears and the new one becomes
                    // checked.
                    chimeAdapter.notifyDataSetChanged();
                }
            };

    // click to test a chime
    private final View.OnClickListener testChimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chime comes from the tag set on the icon in getView, so the listener can be
            // shared by all rows.
            Chime chime = (Chime) v.getTag();
            // Toggles the preview: a second tap on a playing chime stops it instead of restarting
            // it.
            if(chimeManager.isPlaying(chime)) {
                chimeManager.stop(chime);
            } else {
                chimeManager.play(chime);
            }
        }
    };

    /**
     * Supplies the chime rows and also listens to ChimeManager, redrawing the list whenever a
     * preview starts or completes.
     */
    private class ChimeAdapter extends BaseAdapter implements ChimeManager.PlayStateChangeListener {

        private Chime selectedSound;
        private List<Chime> chimeList;

        public ChimeAdapter(Chime selectedSound) {
            this.selectedSound = selectedSound;
        }

        public void setChimeList(List<Chime> chimeList) {
            this.chimeList = chimeList;
        }

        public Chime getSelectedSound() {
            return selectedSound;
        }

        public void setSelectedSound(int position) {
            // Stores the Chime object itself, not the position, so the choice is tied to the chime
            // rather than to its place in the list.
            this.selectedSound = (Chime) getItem(position);
        }

        @Override
        public int getCount() {
            // Reports zero rows until setChimeList has been called.
            return chimeList != null ? chimeList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return chimeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewDataHolder viewDataHolder = null;
            // A recycled row already carries its holder, padding and ring background, so those are
            // only set up when a row is first inflated.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_selectable, parent, false);
                viewDataHolder = new ViewDataHolder(convertView);
                convertView.setTag(viewDataHolder);

                // Set padding for the icon so it fits its parent view
                int padding = Math.round(getResources().getDimension(R.dimen.padding10dp));
                viewDataHolder.iconImageView.setPadding(padding, padding, padding, padding);
                viewDataHolder.iconImageView.setBackgroundResource(R.drawable.shape_dual_circular_ring_icon_border);
            } else {
                viewDataHolder = (ViewDataHolder) convertView.getTag();
            }

            Chime chime = chimeList.get(position);
            // The glyph comes from the manager's current play state, so the notifyDataSetChanged
            // calls in onStarted and onCompleted are what switch it between pause and play.
            if(chimeManager.isPlaying(chime)) {
                viewDataHolder.iconImageView.setText(R.string.pause_unicode);
                viewDataHolder.iconImageView.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                viewDataHolder.iconImageView.setText(R.string.cameraPlayButton_unicode);
                viewDataHolder.iconImageView.setTextColor(getResources().getColor(R.color.color_white));
            }
            viewDataHolder.textView.setText(chime.getTitle());
            // Chimes are compared with equals, so the selection still matches when the list
            // returns a different object for the same chime.
            if(selectedSound.equals(chime)) {
                viewDataHolder.selectableImageView.setChecked(true);
            } else {
                viewDataHolder.selectableImageView.setChecked(false);
            }

            // The tag is rewritten on every bind because recycled rows can show a different chime
            // than before.
            viewDataHolder.iconImageView.setTag(chime);
            viewDataHolder.iconImageView.setOnClickListener(testChimeClickListener);

            return convertView;
        }

        @Override
        public void onStarted(Chime chime) {
            // Refreshes all rows rather than just the one for this chime.
            notifyDataSetChanged();
        }

        @Override
        public void onCompleted(Chime chime) {
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views so findViewById runs only once per inflated row.
         */
        private class ViewDataHolder {
            TextView textView;
            TextView iconImageView;
            CheckBox selectableImageView;
            private int position;

            public ViewDataHolder(View convertView) {
                textView = (TextView) convertView.findViewById(R.id.textView);
                iconImageView = (TextView) convertView.findViewById(R.id.iconImageView);
                selectableImageView = ((CheckBox) convertView.findViewById(R.id.selectableImageView));
            }

            public int getPosition() {
                return position;
            }

            public void setPosition(int position) {
                this.position = position;
            }
        }
    }
}

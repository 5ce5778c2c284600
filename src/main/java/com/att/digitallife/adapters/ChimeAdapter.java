/*
 * Lists the chimes that ChimeManager marks as selectable, each row with a checkbox for the chosen
 * chime and a play/pause button. The adapter keeps a single selected chime: checking any row makes
 * that row's chime the selection and redraws the list, so every other checkbox clears. Playback
 * goes through ChimeManager, and as a PlayStateChangeListener the adapter redraws on start and
 * completion, so the icons follow isPlaying.
 */
package com.att.digitallife.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.fragments.videodoorbell.Chime;
import com.att.digitallife.fragments.videodoorbell.ChimeManager;
import com.att.digitallife.utilities.Utilities;

public class ChimeAdapter extends BaseAdapter implements ChimeManager.PlayStateChangeListener {

    private Chime selectedSound;
    private ChimeManager chimeManager;

    /**
     * selectedSound must not be null, because getView calls equals on it for each row.
     */
    public ChimeAdapter(Chime selectedSound, ChimeManager chimeManager) {
        super();
        this.selectedSound = selectedSound;
        this.chimeManager = chimeManager;
    }


    public Chime getSelectedSound() {
        return this.selectedSound;
    }

    public void setSelectedSound(int position) {
        // Reads the chime at that position from the manager's current selectable list.
        this.selectedSound = (Chime) this.getItem(position);
    }

    @Override
    public int getCount() {
        // A null chime list counts as empty; getItem and getView do not make this check.
        return chimeManager.getSelectableChimes() != null ? chimeManager.getSelectableChimes().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chimeManager.getSelectableChimes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewDataHolder holder = null;

        if(convertView == null) {
            // Padding and the ring background are the same on every row, so they are set only when
            // a row is first inflated.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_selectable, parent, false);

            holder = new ViewDataHolder(convertView);
            convertView.setTag(holder);
            int padding = Math.round(parent.getContext().getResources().getDimension(R.dimen.padding10dp));
            holder.iconImageView.setPadding(padding, padding, padding, padding);
            holder.iconImageView.setBackgroundResource(R.drawable.shape_dual_circular_ring_icon_border);

        } else {
            holder = (ViewDataHolder) convertView.getTag();
        }

        Chime currentSound = chimeManager.getSelectableChimes().get(position);

        // The icon shows pause while this chime plays and play otherwise, with a matching spoken
        // description.
        if (chimeManager.isPlaying(currentSound)) {
            holder.iconImageView.setText(R.string.pause_unicode);
            holder.iconImageView.setContentDescription(convertView.getContext().getString(R.string.button_pause_tune));
        } else {
            holder.iconImageView.setText(R.string.cameraPlayButton_unicode);
            holder.iconImageView.setContentDescription(convertView.getContext().getString(R.string.button_play_tune));
        }

        // The row position is stored on the checkbox so the shared listener knows which chime was
        // checked.
        holder.selectableImageView.setTag(position);
        holder.selectableImageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking reacts; unchecking does nothing, so the selection changes only
                // when another row is checked.
                if (isChecked) {
                    setSelectedSound((int) buttonView.getTag());
                    notifyDataSetChanged();
                }
            }
        });

        if(selectedSound.equals(currentSound)){
            holder.selectableImageView.setChecked(true);
        }else{
            holder.selectableImageView.setChecked(false);
        }
        
        // The chime is stored on the icon so the click handler toggles the chime currently shown
        // in this row, even after the row is reused.
        holder.iconImageView.setTag(currentSound);
        
        holder.iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chime sound = (Chime) v.getTag();

                if (chimeManager.isPlaying(sound)) {
                    chimeManager.stop(sound);
                } else {
                    chimeManager.play(sound);
                }
            }
        });

        holder.textView.setText(Utilities.getInstance().updateTextCase(currentSound.getTitle()));
        // The spoken description adds "selected" or "not selected" to the title.
        holder.textView.setContentDescription(currentSound.getTitle()+" " + ((selectedSound.equals(currentSound)) ? parent.getContext().getString(R.string.selected) : parent.getContext().getString(R.string.not_selected)));
        return convertView;
    }

    @Override
    public void onStarted(Chime chime) {
        notifyDataSetChanged();
    }

    @Override
    public void onCompleted(Chime chime) {
        notifyDataSetChanged();
    }

    private class ViewDataHolder {
        TextView textView;
        TextView iconImageView;
        CheckBox selectableImageView;
        private int position;

        public ViewDataHolder(View v) {
            textView = (TextView) v.findViewById(R.id.textView);
            iconImageView = (TextView) v.findViewById(R.id.iconImageView);
            selectableImageView = (CheckBox) v.findViewById(R.id.selectableImageView);
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}

/*
 * Gson-mapped program record holding triggers, actions, notifications, schedule strings and flags,
 * plus three transient UI flags that are not serialized. isActive reports true only when the
 * stored flag is set and isTriggersPreset finds at least one usable trigger. clone builds a new
 * program field by field, cloning each action and trigger and copying the lists, and stores the
 * computed isActive rather than the raw flag. determineSuggested and changeModifiedName read a
 * number written between double underscores at the start of the name, and changeModifiedName
 * negates that number.
 */
package com.att.app2.core.api.rest.data.Program;

import com.att.app2.core.api.rest.data.Program.Datum.Action;
import com.att.app2.core.api.rest.data.Program.Datum.EventTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.Notification;
import com.att.app2.core.api.rest.data.Program.Datum.TimeTrigger;
import com.att.app2.core.api.rest.data.Program.Datum.VacationTrigger;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CondensedProgram
{
    @SerializedName("createdBy")
    private String                createdBy;
    @SerializedName("actions")
    private ArrayList<Action>       actions;
    @SerializedName("timeTrigger")
    private TimeTrigger             timeTrigger;
    @SerializedName("eventTrigger")
    private EventTrigger            eventTrigger;
    @SerializedName("vacationTrigger")
    private VacationTrigger         vacationTrigger;
    @SerializedName("activeDays")
    private ArrayList<Integer>      activeDays;
    /**
     * Boxed Integer, so it stays null when the JSON omits "id"; changeModifiedName unboxes it.
     */
    @SerializedName("id")
    private Integer                 id;
    @SerializedName("active")
    private boolean                 active;
    @SerializedName("version")
    private Integer                 version;
    @SerializedName("activeTimePeriod")
    private String                  activeTimePeriod;
    @SerializedName("activeStartTime")
    private String                  activeStartTime;
    @SerializedName("activeEndTime")
    private String                  activeEndTime;
    @SerializedName("notifications")
    private ArrayList<Notification> notifications;
    @SerializedName("name")
    private String                  name;
    @SerializedName("description")
    private String                  description;
    @SerializedName("cannedProgramId")
    private String                  cannedProgramId;
    @SerializedName("stateTriggers")
    private ArrayList<EventTrigger> stateTriggers;
    @SerializedName("stale")
    private boolean                 stale;
    @SerializedName("programType")
    private String                  programType;
    @SerializedName("suggestedName")
    private String                  suggestedName;    
    @SerializedName("requiredNotification")
    private boolean                 requiredNotification;

    /**
     * Marked transient, so Gson neither writes these UI state flags nor reads them from JSON.
     */
    public transient boolean checked;
    public transient boolean editMode;
    public transient boolean waitMode;

    private final static String SPACE = " ";
    private final static String UNDERSCORE = "_";
    
    public CondensedProgram()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return programType;
    }

    public void setType(String type)
    {
        this.programType = type;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * An active flag alone is not enough; for example active=true with no trigger of any kind
     * yields false.
     */
    public boolean isActive()
    { return active && isTriggersPreset(); }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public String getCannedProgramId()
    { return cannedProgramId; }

    public boolean isStale()
    { return stale; }

    public String getProgramType()
    { return programType; }

    public String getSuggestedName()
    {
        return suggestedName;
    }

    public boolean getRequiredNotification()
    {
        return requiredNotification;
    }

    public VacationTrigger getVacationTrigger()
    {
        return vacationTrigger;
    }

    public void setVacationTrigger(VacationTrigger vacationTrigger)
    {
        this.vacationTrigger = vacationTrigger;
    }

    public ArrayList<EventTrigger> getStateTriggers()
    { return stateTriggers; }

    public void setStateTriggers(ArrayList<EventTrigger> stateTriggers)
    { this.stateTriggers = stateTriggers; }

    /**
     * ORs four independent checks, so any single usable trigger is enough to return true.
     */
    public boolean isTriggersPreset()
    {
        // First check: a state trigger list that is non-null and has at least one entry.
        boolean ret = (stateTriggers != null) && !stateTriggers.isEmpty();

        // A vacation trigger counts only with non-empty start and end times, plus either both
        // month dates or a non-empty activeDays list.
        ret = (vacationTrigger != null) && ((!StringUtils.isEmpty(vacationTrigger.getStartTime())
                     && !StringUtils.isEmpty(vacationTrigger.getEndTime())) && ((!StringUtils.isEmpty(vacationTrigger.getStartMonthDate())
                     && !StringUtils.isEmpty(vacationTrigger.getEndMonthDate())) || (vacationTrigger.getActiveDays() !=null && !vacationTrigger.getActiveDays().isEmpty())))  || ret;
        // The && chain binds tighter than ||, so a time trigger counts only when it has days and a
        // non-empty time.
        ret = timeTrigger != null && timeTrigger.getDays() != null && !timeTrigger.getDays().isEmpty() && (!StringUtils.isEmpty(timeTrigger.getTime())) || ret;
        // An event trigger counts as soon as it is present, with no check of its contents.
        ret = eventTrigger != null || ret;
                     
        return ret;
    }

    /**
     * Builds a copy without calling super.clone, filling each field through a setter or a direct
     * assignment.
     */
    @Override
    public CondensedProgram clone()
    {
        CondensedProgram condensedProgram = new CondensedProgram();
        condensedProgram.setWaitMode(waitMode);

        // A null action list stays null in the copy instead of becoming an empty list.
        if (getActions() != null)
        {
            ArrayList<Action> actions = new ArrayList<Action>();
            for (Action action : getActions())
                actions.add(action.clone());
            condensedProgram.setActions(actions);
        }

        if (getEventTrigger() != null)
            condensedProgram.setEventTrigger(getEventTrigger().clone());

        if (getTimeTrigger() != null)
            condensedProgram.setTimeTrigger(getTimeTrigger().clone());

        condensedProgram.setCreatedBy(getCreatedBy());
        condensedProgram.setType(getType());
        // Stores isActive(), not the raw flag, so a program flagged active but lacking triggers
        // comes out inactive in the copy.
        condensedProgram.setActive(isActive());
        condensedProgram.setId(getId());
        condensedProgram.setActiveEndTime(getActiveEndTime());
        // ArrayList.clone copies only the list, so both programs share the Integer elements; a
        // null list becomes a new empty list.
        condensedProgram.setActiveDays((activeDays != null) ? (ArrayList<Integer>) getActiveDays().clone() : new ArrayList<Integer>());
        condensedProgram.setActiveStartTime(getActiveStartTime());
        condensedProgram.setChecked(isChecked());
        condensedProgram.setActiveTimePeriod(getActiveTimePeriod());

        condensedProgram.setName(getName());
        // getNotifications is non-null here because of the guard, and the copied list still shares
        // its Notification objects.
        condensedProgram.setNotifications((notifications != null) ? (ArrayList<Notification>) getNotifications().clone() : new ArrayList<Notification>());
        condensedProgram.setVersion(getVersion());

        // A shallow list copy, so both programs hold the same EventTrigger objects, unlike
        // eventTrigger, which is cloned.
        condensedProgram.setStateTriggers((stateTriggers != null) ? (ArrayList<EventTrigger>) getStateTriggers().clone() : new ArrayList<EventTrigger>());

        if (vacationTrigger != null)
            condensedProgram.setVacationTrigger(vacationTrigger.clone());

        // Written directly because stale, suggestedName and requiredNotification have no setters.
        condensedProgram.stale               = stale;
        condensedProgram.suggestedName       = getSuggestedName();
        condensedProgram.requiredNotification = getRequiredNotification();

        return condensedProgram;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion(Integer version)
    {
        this.version = version;
    }

    public boolean isWaitMode()
    {
        return waitMode;
    }

    public void setWaitMode(boolean waitMode)
    {
        this.waitMode = waitMode;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    /**
     * When the field is null, returns a new empty list each call, so items added to that list are
     * not stored.
     */
    public ArrayList<Notification> getNotifications()
    {
        if (notifications == null)
            return new ArrayList<Notification>();
        else
            return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications)
    {
        this.notifications = notifications;
    }

    public TimeTrigger getTimeTrigger()
    {
        return timeTrigger;
    }

    public void setTimeTrigger(TimeTrigger timeTrigger)
    {
        this.timeTrigger = timeTrigger;
    }

    public EventTrigger getEventTrigger()
    {
        return eventTrigger;
    }

    public void setEventTrigger(EventTrigger eventTrigger)
    {
        this.eventTrigger = eventTrigger;
    }

    public ArrayList<Integer> getActiveDays()
    {
        return activeDays;
    }

    public void setActiveDays(ArrayList<Integer> activeDays)
    {
        this.activeDays = activeDays;
    }

    public ArrayList<Action> getActions()
    {
        return actions;
    }

    public void setActions(ArrayList<Action> actions)
    {
        this.actions = actions;
    }

    public String getActiveTimePeriod()
    {
        return activeTimePeriod;
    }

    public void setActiveTimePeriod(String activeTimePeriod)
    {
        this.activeTimePeriod = activeTimePeriod;
    }

    public String getActiveStartTime()
    {
        return activeStartTime;
    }

    public void setActiveStartTime(String activeStartTime)
    {
        this.activeStartTime = activeStartTime;
    }

    public String getActiveEndTime()
    {
        return activeEndTime;
    }

    public void setActiveEndTime(String activeEndTime)
    {
        this.activeEndTime = activeEndTime;
    }

    @Override
    public String toString()
    { return "CondensedProgram{" + "createdBy='" + createdBy + '\'' + ", version=" + version + ", checked=" + checked + ", editMode=" + editMode + ", waitMode=" + waitMode + ", name='" + name + '\'' + ", notifications=" + notifications + ", timeTrigger=" + timeTrigger + ", eventTrigger=" + eventTrigger + ", activeDays=" + activeDays + ", actions=" + actions + ", type='" + programType + '\'' + ", id=" + id + ", description='" + description + '\'' + ", active=" + active + ", activeTimePeriod='" + activeTimePeriod + '\'' + ", activeStartTime='" + activeStartTime + '\'' + ", activeEndTime='" + activeEndTime + '\'' + '}'; }

    /**
     * Returns the number between the leading and second double underscore, or 0 when there is
     * none.
     */
    public int determineSuggested()
    {
        if (name != null && name.startsWith("__")) {
            // Splitting "__5__Morning" on "__" gives "", "5" and "Morning", so names[1] is "5" and
            // the result is 5.
            String names [] = name.split("__");
            // Trailing empty strings are dropped by split, so "__5__" gives only "" and "5" and
            // returns 0.
            if (names.length == 3) {
                try {
                    return Integer.parseInt(names[1]);
                }catch(Exception e){
                    // Not a number.
                }
            }
        }
        return 0;
    }

    /**
     * Requires a non-null name; for "__5__Morning" with a non-zero id it returns "__-5__Morning",
     * and otherwise the name unchanged.
     */
    public String changeModifiedName()
    {
        if (name.startsWith("__")) {
            int orig = determineSuggested();
            // id must be non-null here; an already negated name yields a negative number, fails
            // orig > 0 and is returned unchanged, so repeated calls do not flip it back.
            if (orig > 0 && getId().intValue()!=0) {
                String origS = UNDERSCORE + orig + UNDERSCORE;
                String newS = UNDERSCORE + (orig * -1) + UNDERSCORE;
                // String.replace changes every "_5_" in the name, not only the first one.
                return name.replace(origS, newS);
            }else{
                return name;
            }
        }else{
            return name;
        }
    }
}

/*
 * Trigger settings on top of the base name/value data: a label, an integer priority, an
 * EntityTrigger and a deprecated array of triggered conditions, each stored as given. The pairs
 * constructor goes through the base constructor and so rejects null pairs, while the no-argument
 * constructor leaves everything unset.
 */
package com.fenvetra.ee.controller.api.dto;

public class TriggerInfo extends NameValueHolder
{
    private static final long serialVersionUID = 1L;
    private String label;
    private int priority;
    @Deprecated
    private TriggeredCondition[] conditions;
    private EntityTrigger trigger;

    public TriggerInfo()
    {
    }

    public TriggerInfo(NameValuePair[] pairs)
    {
        super(pairs);
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public TriggeredCondition[] getConditions()
    {
        return conditions;
    }

    public void setConditions(TriggeredCondition[] conditions)
    {
        this.conditions = conditions;
    }

    public void setTrigger(EntityTrigger trigger) {
        this.trigger = trigger;
    }

    public EntityTrigger getTrigger() {
        return trigger;
    }
}

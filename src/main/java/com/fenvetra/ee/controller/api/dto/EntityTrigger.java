package com.fenvetra.ee.controller.api.dto;

/**
 * Model for an entity trigger
 */
public class EntityTrigger {
    private EntityDefinition entity;
    private String name;
    private TriggeredCondition[] conditions;

    /**
     * Getter for property 'entity'.
     *
     * @return Value for property 'entity'.
     */
    public EntityDefinition getEntity() {
        return entity;
    }

    /**
     * Setter for property 'entity'.
     *
     * @param entity Value to set for property 'entity'.
     */
    public void setEntity(EntityDefinition entity) {
        this.entity = entity;
    }

    /**
     * Getter for property 'name'.
     *
     * @return Value for property 'name'.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for property 'name'.
     *
     * @param name Value to set for property 'name'.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property 'conditions'.
     *
     * @return Value for property 'conditions'.
     */
    public TriggeredCondition[] getConditions() {
        return conditions;
    }

    /**
     * Setter for property 'conditions'.
     *
     * @param conditions Value to set for property 'conditions'.
     */
    public void setConditions(TriggeredCondition[] conditions) {
        this.conditions = conditions;
    }
}

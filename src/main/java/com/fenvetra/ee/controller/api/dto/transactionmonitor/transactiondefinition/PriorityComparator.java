package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import java.util.Comparator;

/**
 * Sorts CustomMatchPointDefinition objects by priority, from higher to lower.
 */
public class PriorityComparator implements Comparator<CustomMatchPointDefinition>
{
    public int compare(CustomMatchPointDefinition def1, CustomMatchPointDefinition def2)
    {
        return def2.getMatchPointRule().getPriority() - def1.getMatchPointRule().getPriority();
    }
}

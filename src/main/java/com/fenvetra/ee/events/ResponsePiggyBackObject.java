/*
 * Holds a list of TransientEventData sessions under a serializable type, with a getter that never
 * returns null.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.List;

public class ResponsePiggyBackObject implements SingularitySerializable
{

    private static final long serialVersionUID = 1L;

    private List<TransientEventData> sessions;

    public void setTransientOperationSessions(List<TransientEventData> transientSessions)
    {
        sessions = transientSessions;
    }

    public List<TransientEventData> getTransientOperationSessions()
    {
        // An unset or null list reads as an empty list, so callers need no null check; a set list
        // is returned as is.
        if (null == sessions)
        {
            return CollectionUtils2.emptyList();
        }
        return sessions;
    }

}

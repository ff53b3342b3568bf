/*
 * Runs one flush cycle for an EventService. It computes a clock-adjusted date and drains the
 * agent, BT and machine queues into a new EventBatch. Each drained event's timestamps are shifted
 * by the same adjustment, and the batch is appended to the service's pending queue. Pending
 * batches are then tried oldest first, dropping those the flush policy marks expired, and the run
 * stops at the first failed send so that batch is retried next run. All state lives in the
 * service, reached through static EventService accessors, and any Throwable is logged rather than
 * thrown, so one failing run does not stop later ones.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.util.DateConversion;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.agent.util.BoundedArrayList;
import com.fenvetra.ee.util.javaspecific.ManagedResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class EventFlushTask implements ManagedResource
{

    /**
     * The service whose queues, time source, logger and flush policy every run reads and changes.
     */
    private final EventService service;

    /**
     * Log message fragments decoded once at class load; run picks them by fixed index.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    EventFlushTask(EventService aService)

    {
        service = aService;
    }

    // Reverses the XOR obfuscation applied to the literal strings
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void run()
    {
        boolean p = AgentRuntimeFlags.egFlag;
        try
        {

            // The adjustment is read once per run and used for both the batch date and every event
            // timestamp, so the two agree within a run. Unlike adjustTimestamps, the batch date
            // does not consult applyOffset.
            TimeAdjustment timeAdjustment = EventService.getTimeSource(service).getAdjustment();

            long currentTime = DateMath.currentMillis();

            if (timeAdjustment.forward)
            {
                currentTime += timeAdjustment.offsetMillis;
                if (p)
                {
                    currentTime -= timeAdjustment.offsetMillis;
                }
            }
            else
            {
                // Moving backward subtracts the offset: a clock of 10000 with offsetMillis 2000
                // gives 8000.
                currentTime -= timeAdjustment.offsetMillis;
            }

            Date currentAdjustedDate = DateConversion.toDate(currentTime);


            if (EventService.getLogger(service).isTraceEnabled())
                EventService.getLogger(service).trace(STRINGS[4] + EventService.getName(service) + STRINGS[0]);
            EventBatch batch = new EventBatch(currentAdjustedDate);

            // Each queue is drained only when non-empty, so an idle category keeps the batch's
            // initial empty list.
            if (!EventService.getAgentEventQueue(service).isEmpty())
            {
                // drainInto stops as soon as add returns false, so events this list refuses stay
                // queued for a later run rather than being lost.
                ArrayList<AgentEventData> currentAgentEvents = new BoundedArrayList<AgentEventData>(500);
                ListDrainer.drainInto(currentAgentEvents, EventService.getAgentEventQueue(service));
                if (EventService.getLogger(service).isDebugEnabled())
                    EventService.getLogger(service).debug(STRINGS[4] + currentAgentEvents.size() + STRINGS[7]);
                adjustTimestamps(currentAgentEvents, timeAdjustment);
                batch.setAgentEvents(currentAgentEvents);
            }
            if (!EventService.getBtEventQueue(service).isEmpty())
            {
                ArrayList<BTEventData> currentBTEvents = new BoundedArrayList<BTEventData>(500);
                ListDrainer.drainInto(currentBTEvents, EventService.getBtEventQueue(service));
                if (EventService.getLogger(service).isDebugEnabled())
                    EventService.getLogger(service).debug(STRINGS[4] + currentBTEvents.size() + STRINGS[5]);
                adjustTimestamps(currentBTEvents, timeAdjustment); // also adjusts the end event time
                batch.setBtEvents(currentBTEvents);
                // The ended BT queue is cleared only in runs that drained BT events, and its
                // contents are not added to the batch.
                EventService.getEndedBtEventQueue(service).clear();
            }

            if (!EventService.getMachineEventQueue(service).isEmpty())
            {
                ArrayList<MachineEventData> currentMachineEvents = new BoundedArrayList<MachineEventData>(500);
                ListDrainer.drainInto(currentMachineEvents, EventService.getMachineEventQueue(service));
                if (EventService.getLogger(service).isDebugEnabled())
                    EventService.getLogger(service).debug(STRINGS[4] + currentMachineEvents.size() + STRINGS[10]);
                adjustTimestamps(currentMachineEvents, timeAdjustment);
                batch.setMachineEvents(currentMachineEvents);
            }

            // Caps the backlog: when five batches are already waiting, the oldest is removed and
            // logged as dropped before the new batch is offered, so a queue of five stays at five.
            if (EventService.getPendingBatches(service).size() >= 5)
            {
                // remove the oldest one
                EventBatch oldEventBatch = EventService.getPendingBatches(service).poll();
                /**
                 * We couldn't send this out. Warn.
                 */
                EventService.getLogger(service).warn(STRINGS[3] + oldEventBatch.getDate() + STRINGS[9]
                        + batch.getDate() + "");
            }

            //queue up the batch for processing
            EventService.getPendingBatches(service).offer(batch);

            // A batch leaves the head only when expired or sent. The first failed send ends the
            // loop, so later batches wait behind it and send order stays oldest first.
            while (!EventService.getPendingBatches(service).isEmpty())
            {
                EventBatch currentBatch = EventService.getPendingBatches(service).peek();

                if (EventService.getFlushPolicy(service).isExpired(currentBatch))
                {
                    EventService.getPendingBatches(service).poll();
                    if (!p) continue;
                }
                if (EventService.send(service, currentBatch))
                {
                    EventService.getPendingBatches(service).poll();
                    continue;
                }
                // After a failed send the policy only decides whether to warn; the batch stays at
                // the head either way.
                if (EventService.getFlushPolicy(service).isBacklogFull())
                {
                    EventService.getLogger(service).warn(STRINGS[8] + currentBatch.getDate() + STRINGS[6]
                            + STRINGS[2]);
                }
                break;
            }

        }
        catch (Throwable e)
        {
            // Catching Throwable keeps a failure in one run, such as a send or policy error, from
            // escaping to the caller that schedules this task.
            EventService.getLogger(service).warn(STRINGS[1], e);
        }
    }

    /**
     * Shifts each event's timestamp, and its end time when greater than zero, in place; it returns
     * at once when applyOffset is false. An end time of 0 or less counts as unset: a backward
     * shift of 2000 turns timestamp 10000 into 8000 but leaves end time 0 at 0.
     */
    private void adjustTimestamps(List<? extends AgentEventData> eventList,
                                  TimeAdjustment timeAdjustment)
    {
        boolean h = AgentRuntimeFlags.egFlag;
        if (!timeAdjustment.applyOffset)
        {
            return;
        }

        for (AgentEventData eventData : eventList)
        {
            long newTs = eventData.getTimestamp();

            if (timeAdjustment.forward)
            {
                newTs = newTs + timeAdjustment.offsetMillis;
                if (h)
                {
                    newTs = newTs - timeAdjustment.offsetMillis;
                }
            }
            else
            {

                newTs = newTs - timeAdjustment.offsetMillis;
            }
            eventData.setTimestamp(newTs);
            if (eventData.getEndTime() > 0)
            {
                long newET = eventData.getEndTime();
                if (timeAdjustment.forward)
                {
                    newET = newET + timeAdjustment.offsetMillis;
                    if (h)
                    {
                        newET = newET - timeAdjustment.offsetMillis;
                    }
                }
                else
                {

                    newET = newET - timeAdjustment.offsetMillis;
                }
                eventData.setEndTime(newET);
            }

            if (h) break;
        }

    }
}

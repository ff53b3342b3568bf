/*
 * Checks the static pool of call elements, where release clears an element and its resolved call
 * and acquire hands the same instance back reset; exit-call totals with minimum and maximum time;
 * and how an exit point call is named.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.constants.CallType;
import org.junit.Test;

import static org.junit.Assert.*;

public class CallElementPoolTest
{
    @Test
    public void releasedElementsAreResetAndReused()
    {
        // Emptying the pool first makes the later acquires depend only on this test's release.
        CallElementPool.clear();
        CallElement e = CallElementPool.acquire();
        ResolvedCall call = new ResolvedCall(1);
        call.oneStringSet("m", CallType.POJO);
        e.setResolvedCall(call);
        e.setClassName("C");
        e.addChild(new CallElement());
        CallElementPool.release(e);
        // Releasing also clears the names of the attached resolved call.
        assertNull(call.getCallNames()[0]);
        CallElement again = CallElementPool.acquire();
        assertSame(e, again);
        assertNull(again.getClassName());
        assertEquals(0, again.getChildCount());
        // The pool held only the one released element, so the next acquire gives a different
        // object.
        assertNotSame(again, CallElementPool.acquire());
    }

    @Test
    public void exitCallKeepsTotalMinAndMaxTime()
    {
        SnapshotExitCall exit = new SnapshotExitCall();
        exit.addTimeTaken(5);
        exit.addTimeTaken(3);
        exit.addTimeTaken(9);
        // 5 + 3 + 9 gives 17, with a maximum of 9 and a minimum of 3.
        assertEquals(17, exit.getTimeTakenInMillis());
        assertEquals(9, exit.getMaxTimeTakenInMs());
        assertEquals(3, exit.getMinTimeTakenInMs());
    }

    @Test
    public void exitPointCallIsNamedByNameThenTypeThenId()
    {
        SnapshotExitCall exit = new SnapshotExitCall(TransactionExitPointType.JDBC, "db", 4, 1, 0);
        // With no exit point name set the call is named by its type; once a name is set it is used
        // instead.
        assertEquals("JDBC", exit.getExitPointCall().getStringValue());
        exit.setExitPointName("orders");
        assertEquals("orders", exit.getExitPointCall().getStringValue());
        SnapshotExitCall custom = new SnapshotExitCall(42L, "x", 1, 1, 0);
        // Built from a long id, the exit point call carries that id as its long value.
        assertEquals(42L, custom.getExitPointCall().getLongValue());
    }
}

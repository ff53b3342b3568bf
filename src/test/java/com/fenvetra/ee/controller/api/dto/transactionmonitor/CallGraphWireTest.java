/*
 * Checks Java serialization of call graph forms: a tree of call elements, process graphs stored as
 * a flat queue plus a root count, and a hotspot graph given as parallel arrays that comes back as
 * a tree with exit calls attached. Each test writes an object with roundTrip and inspects the
 * structure that is read back.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AllocationElement;
import com.fenvetra.ee.util.collections.CallElementDeque;
import com.fenvetra.ee.util.collections.DoubleEndedList;
import org.junit.Test;

import java.io.*;

import static org.junit.Assert.*;

public class CallGraphWireTest
{
    /**
     * Writes the object to an in-memory byte array and reads it back, so the result has gone
     * through the classes' own serialization code.
     */
    static Object roundTrip(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /**
     * Builds an element with a name, a declared child count and real children, then calls flatten
     * before it is used.
     */
    static CallElement element(String name, int numOfChildren, CallElement... children)
    {
        CallElement e = new CallElement();
        e.setName(name);
        e.setNumOfChildren(numOfChildren);
        for (CallElement c : children)
            e.addChild(c);
        e.flatten();
        return e;
    }

    @Test
    public void callGraphTreeIsWrittenElementByElementAndRebuilt() throws Exception
    {
        CallGraph graph = new CallGraph();
        // The tree is root with children a and b, and a has child a1.
        graph.setRoot(element("root", 0, element("a", 0, element("a1", 0)), element("b", 0)));
        CallElement root = ((CallGraph) roundTrip(graph)).getRoot();
        assertEquals("root", root.getName());
        assertEquals(2, root.getChildren().length);
        assertEquals("a1", root.getChildren()[0].getChildren()[0].getName());
        // Parent links are set again on read: b's parent is the same object as the returned root.
        assertSame(root, root.getChildren()[1].getParent());
        // A leaf comes back with an empty children array, not null.
        assertEquals(0, root.getChildren()[1].getChildren().length);
    }

    @Test
    public void processCallGraphRebuildsItsRootsFromTheQueue() throws Exception
    {
        DoubleEndedList<CallElement> queue = new CallElementDeque<CallElement>();
        // The first two entries become the roots; r1 declares two children and gets the rest of
        // the queue, with c2 as its second child, while r2, c1 and c2 declare -1.
        queue.add(element("r1", 2));
        queue.add(element("r2", -1));
        queue.add(element("c1", -1));
        queue.add(element("c2", -1));
        ProcessCallGraph graph = new ProcessCallGraph();
        graph.setCallElementQueue(queue);
        graph.setNumRoots(2);
        CallElement[] roots = ((ProcessCallGraph) roundTrip(graph)).getRoots();
        assertEquals(2, roots.length);
        assertEquals("c2", roots[0].getChildren()[1].getName());
        assertEquals("r2", roots[1].getName());
    }

    @Test
    public void processAllocationGraphRebuildsItsRoots() throws Exception
    {
        AllocationElement r1 = new AllocationElement(), r2 = new AllocationElement();
        r1.setChildren(new AllocationElement[] { new AllocationElement(), new AllocationElement() });
        DoubleEndedList<AllocationElement> queue = new CallElementDeque<AllocationElement>();
        // r1 carries two children and r2 none; after the read, the first root reports 2 children
        // and the second 0.
        queue.add(r1);
        queue.add(r2);
        queue.add(new AllocationElement());
        queue.add(new AllocationElement());
        ProcessAllocationGraph graph = new ProcessAllocationGraph();
        graph.setAllocationElementQueue(queue);
        graph.setNumRoots(2);
        AllocationElement[] roots = ((ProcessAllocationGraph) roundTrip(graph)).getRoots();
        assertEquals(2, roots.length);
        assertEquals(2, roots[0].getNumChildren());
        assertEquals(0, roots[1].getNumChildren());
    }

    @Test
    public void hotspotGraphBecomesATreeWithItsExitCalls() throws Exception
    {
        SnapshotExitCall exit = new SnapshotExitCall();
        // This exit call belongs to hotspot index 0 with time 7 and error text "err"; childExit is
        // built from it and moved to index 1.
        exit.setHotspotIndices(new short[] { 0 });
        exit.setHotspotIndicesTimeTaken(new int[] { 7 });
        exit.setHotspotIndicesErrorDetails(new String[] { "err" });
        SnapshotExitCall childExit = new SnapshotExitCall(exit);
        childExit.setHotspotIndices(new short[] { 1 });
        // Two hotspot entries; the root is built from entry 0, whose id 5 gets class and resolved
        // call details below.
        HotspotCallGraph hotspots = new HotspotCallGraph(new int[] { 5, 6 }, new int[] { 0, 2 }, new int[] { 10, 4 }, 2,
                new SnapshotExitCall[] { exit, childExit });
        ResolvedCall call = new ResolvedCall(3);
        call.threeStringSet("C", "m", "run", CallType.POJO);
        // Id 5 matches entry 0, so the root takes class name "com.x.C" from here and method name
        // "run" from the resolved call.
        hotspots.addTransformationIdInfo(5, "com.x.C", "()V", call);
        CallGraph graph = new CallGraph();
        graph.setHotspotCallGraph(hotspots);
        CallElement root = ((CallGraph) roundTrip(graph)).getRoot();
        assertEquals("com.x.C", root.getClassName());
        assertEquals("run", root.getMethodName());
        // The root has time 10 and a single child with time 2.
        assertEquals(10, root.getTimeSpentInMilliSec());
        assertEquals(1, root.getChildren().length);
        assertEquals(2, root.getChildren()[0].getTimeSpentInMilliSec());
        // The index-0 exit call is on the root with its time 7 and error text.
        assertEquals(7, root.getExitCalls()[0].getTimeTakenInMillis());
        assertEquals("err", root.getExitCalls()[0].getErrorDetails());
        assertEquals(1, root.getExitCalls().length);
        assertEquals(1, root.getChildren()[0].getExitCalls().length); // the exit call of data index 1
    }

    @Test
    public void snapshotAndHotspotGraphWithoutExitCallsStillWork()
    {
        // A default snapshot passes validation.
        assertTrue(new TransactionSnapshot().validate());
        // A null exit-call array is accepted; the tree for entry 0 has time 3, the only value in
        // the third array.
        HotspotCallGraph hotspots = new HotspotCallGraph(new int[] { 5 }, new int[] { 0 }, new int[] { 3 }, 1, null);
        hotspots.addTransformationIdInfo(5, "com.x.C", "()V", new ResolvedCall(3));
        assertEquals(3, hotspots.createCallElementTree(0).getTimeSpentInMilliSec());
    }
}

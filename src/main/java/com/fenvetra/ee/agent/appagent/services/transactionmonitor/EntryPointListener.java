/*
 * Callback for changes to entry points. Single named entry points of a given type are added,
 * updated or removed, each with an invasive flag. setEntryPoints instead passes a whole list of
 * names at once.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;

import java.util.List;

public interface EntryPointListener {
    public void addEntryPoint(String entryPointName, TransactionEntryPointType entryPointType, boolean invasive);

    public void updateEntryPoint(String entryPointName, TransactionEntryPointType entryPointType, boolean invasive);

    public void removeEntryPoint(String entryPointName, TransactionEntryPointType entryPointType, boolean invasive);

    public void setEntryPoints(List<String> entryPoints);
}

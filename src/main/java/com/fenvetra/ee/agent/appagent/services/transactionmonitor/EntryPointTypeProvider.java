/*
 * Reports the transaction entry-point type that an implementation supplies.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;

public interface EntryPointTypeProvider {
  public TransactionEntryPointType getEntryPointType();
}

/*
 * Supplies a custom exit-point definition, together with a flag saying whether it is enabled.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;

public interface CustomExitPointProvider {
  public boolean isEnabled();
  
  public CustomExitPointDefinition getDefinition();
}

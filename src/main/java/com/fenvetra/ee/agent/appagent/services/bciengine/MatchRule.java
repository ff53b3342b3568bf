/*
 * Holds a match type, a pattern string and an enabled flag, all private and with no accessors.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class MatchRule {

  private POJOMatchType matchType;

  private String pattern;

  private boolean enabled;
}

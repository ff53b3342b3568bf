/*
 * Callback that receives a matched instrumentation point together with a path, the method's info
 * and a depth.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface MatchListener {

   void onMatch(InstrumentationPoint point, String path, MethodInfo info, int depth);

}

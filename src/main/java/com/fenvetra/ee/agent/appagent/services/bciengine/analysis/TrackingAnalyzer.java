/*
 * Runs ASM data-flow analysis with the FrameVerifier as the interpreter and creates every frame as
 * a TrackingFrame. As a result, the verifier is told which instruction is executing before it is
 * asked for the resulting values.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.Analyzer;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.Frame;

public class TrackingAnalyzer
  extends Analyzer
{
  private final FrameVerifier listener;
  
  public TrackingAnalyzer(FrameVerifier listener)
  {
    super(listener);
    this.listener = listener;
  }
  
  protected Frame newFrame(Frame source)
  {
    return new TrackingFrame(source, this.listener);
  }
  
  protected Frame newFrame(int locals, int stack)
  {
    return new TrackingFrame(locals, stack, this.listener);
  }
}

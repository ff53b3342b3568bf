package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Instrumenting or re-instrumenting classes failed. */
public class InstrumentationException extends Exception
{
}

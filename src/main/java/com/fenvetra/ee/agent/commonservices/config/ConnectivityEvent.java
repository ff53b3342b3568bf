package com.fenvetra.ee.agent.commonservices.config;

/** A change of the agent's connection to the controller. */
public class ConnectivityEvent {
}

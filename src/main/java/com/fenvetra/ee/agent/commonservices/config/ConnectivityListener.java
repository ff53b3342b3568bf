/*
 * Contract for objects that receive a ConnectivityEvent through one callback method.
 */
package com.fenvetra.ee.agent.commonservices.config;

public interface ConnectivityListener {

    public void onConnectivityEvent(ConnectivityEvent connectivityEvent);

}

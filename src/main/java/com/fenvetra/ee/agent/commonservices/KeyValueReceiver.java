/*
 * Callback that receives one string key with its string value.
 */
package com.fenvetra.ee.agent.commonservices;

public interface KeyValueReceiver
{

    public void accept(String key, String value);
}

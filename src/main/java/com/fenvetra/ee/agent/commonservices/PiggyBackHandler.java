/*
 * Callback that receives a ResponsePiggyBackObject to act on.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.events.ResponsePiggyBackObject;

public interface PiggyBackHandler
{

    void handle(ResponsePiggyBackObject resp);

}

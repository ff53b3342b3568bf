package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

/**
 * A class being visited, known by its name.
 */
interface ClassSpec {
    String getClassName();
}

/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

class EmptyHolder {
    
}

/*
 * An empty package-private class with no members and no behaviour of its own.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

class PlaceholderHolder {
}

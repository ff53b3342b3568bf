/*
 * An empty package-private class with no fields or methods.
 */
package com.fenvetra.ee.agent.util;

class UnusedMarkerA
{

}

/*
 * A Thread that is given its Runnable and its name together at construction.
 */
package com.fenvetra.ee.agent.util;

public class NamedThread extends Thread{
	public NamedThread(Runnable r, String name){
		super(r, name);
	}

}

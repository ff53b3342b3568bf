/*
 * Keeps one shared cache of class templates, created lazily, in which templates are looked up by a
 * key that carries only the class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.ee.agent.util.SimpleCache;

class TemplatePool extends SimpleCache<ClassTemplate, ClassTemplate> {
	private final static int poolSize = 10;
	private final static int purgePercent = 20;
	private static final String poolName = "".intern();

	private static TemplatePool instance;
	
	/**
	 * Checks without a lock first; createInstance checks again while holding the class lock before
	 * creating the pool.
	 */
	static TemplatePool getInstance() {
		if (instance == null)
			createInstance();
		return instance;
	}

	private synchronized static TemplatePool createInstance() {
		if (instance == null)
			instance = new TemplatePool();
		return instance;
	}

	private TemplatePool() {
		super(poolSize, purgePercent, poolName);
	}

	/**
	 * The key carries only the class name, which is all that ClassTemplate.equals compares.
	 */
	ClassTemplate create(String className) {
		return get(new ClassTemplate(className));
	}


}

/*
 * Holds process-wide mutable state as a large set of public static int and boolean fields, plus
 * two static helpers for transaction exit point types. Nothing inside the class reads or writes
 * any of these fields. Every field starts at 0 or false, and any code that can see the class may
 * change it directly. No field is volatile, locked or atomic, so a write on one thread is not
 * guaranteed to be visible on another. isDatabaseExitPoint tests only its argument, while
 * currentExitPointType returns whatever the KernelContext singleton reports at the moment of the
 * call.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.spi.KernelContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

// Shared static runtime flags and exit point helpers.
public class AgentRuntimeFlags {
	/**
	 * This and every field below is a plain static field, so each one exists once per loaded copy
	 * of the class and not once per object. No line in this class changes any of them, so their
	 * values come only from outside callers.
	 */
	public static int constructedCount = 0;

	public static int intFlag2 = 0;

	public static boolean boolFlag3 = false;

	public static int intFlag4 = 0;

	public static int intFlag5 = 0;

	public static int intFlag6 = 0;

	public static int intFlag7 = 0;

	public static int intFlag8 = 0;

	public static boolean boolFlag9 = false;

	public static boolean boolFlag10 = false;

	public static int intFlag11 = 0;

	public static boolean boolFlag12 = false;

	public static int intFlag13 = 0;

	public static boolean boolFlag14 = false;

	public static int intFlag15 = 0;

	public static int intFlag16 = 0;

	public static int intFlag17 = 0;

	public static boolean boolFlag18 = false;

	public static boolean boolFlag19 = false;

	public static int intFlag20 = 0;

	public static boolean boolFlag21 = false;

	public static boolean boolFlag22 = false;

	public static boolean boolFlag23 = false;

	public static int intFlag24 = 0;

	public static int intFlag25 = 0;

	public static int intFlag26 = 0;

	public static boolean boolFlag27 = false;

	public static int intFlag28 = 0;

	public static int intFlag29 = 0;

	public static int intFlag30 = 0;

	public static int intFlag31 = 0;

	public static int intFlag32 = 0;

	public static int intFlag33 = 0;

	public static int intFlag34 = 0;

	public static int intFlag35 = 0;

	public static boolean boolFlag36 = false;

	public static int intFlag37 = 0;

	public static int intFlag38 = 0;

	public static int intFlag39 = 0;

	public static boolean boolFlag40 = false;

	public static boolean boolFlag41 = false;

	public static int intFlag42 = 0;

	public static int intFlag43 = 0;

	public static boolean boolFlag44 = false;

	public static int intFlag45 = 0;

	public static boolean boolFlag46 = false;

	public static int intFlag47 = 0;

	public static int intFlag48 = 0;

	public static boolean boolFlag49 = false;

	public static int intFlag50 = 0;

	public static int intFlag51 = 0;

	public static int intFlag52 = 0;

	public static int intFlag53 = 0;

	public static int intFlag54 = 0;

	public static int intFlag55 = 0;

	public static boolean boolFlag56 = false;

	public static int intFlag57 = 0;

	public static boolean boolFlag58 = false;

	public static boolean boolFlag59 = false;

	public static int intFlag60 = 0;

	public static boolean boolFlag61 = false;

	public static boolean boolFlag62 = false;

	public static boolean boolFlag63 = false;

	public static boolean boolFlag64 = false;

	public static int intFlag65 = 0;

	public static boolean boolFlag66 = false;

	public static boolean boolFlag67 = false;

	public static int intFlag68 = 0;

	public static boolean boolFlag69 = false;

	public static int intFlag70 = 0;

	public static boolean boolFlag71 = false;

	public static int intFlag72 = 0;

	public static int intFlag73 = 0;

	public static boolean boolFlag74 = false;

	public static int intFlag75 = 0;

	public static int intFlag76 = 0;

	public static int intFlag77 = 0;

	public static int intFlag78 = 0;

	public static int intFlag79 = 0;

	public static boolean boolFlag80 = false;

	public static boolean boolFlag81 = false;

	public static boolean boolFlag82 = false;

	public static boolean boolFlag83 = false;

	public static boolean boolFlag84 = false;

	public static int intFlag85 = 0;

	public static boolean boolFlag86 = false;

	public static int intFlag87 = 0;

	public static int intFlag88 = 0;

	public static boolean boolFlag89 = false;

	public static boolean boolFlag90 = false;

	public static int intFlag91 = 0;

	public static boolean boolFlag92 = false;

	public static boolean boolFlag93 = false;

	public static int intFlag94 = 0;

	public static int intFlag95 = 0;

	public static int intFlag96 = 0;

	public static boolean boolFlag97 = false;

	public static boolean boolFlag98 = false;

	public static boolean boolFlag99 = false;

	public static int intFlag100 = 0;

	public static int intFlag101 = 0;

	public static int intFlag102 = 0;

	public static boolean boolFlag103 = false;

	public static int intFlag104 = 0;

	public static boolean boolFlag105 = false;

	public static boolean boolFlag106 = false;

	public static boolean boolFlag107 = false;

	public static int intFlag108 = 0;

	public static int intFlag109 = 0;

	public static boolean boolFlag110 = false;

	public static boolean boolFlag111 = false;

	public static int intFlag112 = 0;

	public static boolean boolFlag113 = false;

	public static int intFlag114 = 0;

	public static int intFlag115 = 0;

	public static int intFlag116 = 0;

	public static boolean boolFlag117 = false;

	public static int intFlag118 = 0;

	public static boolean boolFlag119 = false;

	public static boolean boolFlag120 = false;

	public static int intFlag121 = 0;

	public static boolean boolFlag122 = false;

	public static boolean boolFlag123 = false;

	public static boolean boolFlag124 = false;

	public static int intFlag125 = 0;

	public static int intFlag126 = 0;

	public static boolean boolFlag127 = false;

	public static boolean boolFlag128 = false;

	public static boolean boolFlag129 = false;

	public static boolean boolFlag130 = false;

	public static int intFlag131 = 0;

	public static boolean boolFlag132 = false;

	public static int intFlag133 = 0;

	public static boolean boolFlag134 = false;

	public static boolean boolFlag135 = false;

	public static int intFlag136 = 0;

	public static int intFlag137 = 0;

	public static boolean boolFlag138 = false;

	public static boolean boolFlag139 = false;

	public static int intFlag140 = 0;

	public static int intFlag141 = 0;

	public static boolean boolFlag142 = false;

	public static boolean boolFlag143 = false;

	public static int intFlag144 = 0;

	public static boolean boolFlag145 = false;

	public static int intFlag146 = 0;

	public static int intFlag147 = 0;

	public static int intFlag148 = 0;

	public static boolean boolFlag149 = false;

	public static int intFlag150 = 0;

	public static boolean boolFlag151 = false;

	public static int intFlag152 = 0;

	public static boolean boolFlag153 = false;

	public static boolean boolFlag154 = false;

	public static int intFlag155 = 0;

	public static boolean boolFlag156 = false;

	public static int intFlag157 = 0;

	public static int intFlag158 = 0;

	public static int intFlag159 = 0;

	public static boolean boolFlag160 = false;

	public static boolean boolFlag161 = false;

	public static int intFlag162 = 0;

	public static int intFlag163 = 0;

	public static int intFlag164 = 0;

	public static boolean boolFlag165 = false;

	public static boolean boolFlag166 = false;

	public static int intFlag167 = 0;

	public static int intFlag168 = 0;

	public static boolean boolFlag169 = false;

	public static boolean boolFlag170 = false;

	public static boolean boolFlag171 = false;

	public static boolean boolFlag172 = false;

	public static int intFlag173 = 0;

	public static int intFlag174 = 0;

	public static boolean boolFlag175 = false;

	public static boolean boolFlag176 = false;

	public static int intFlag177 = 0;

	public static int intFlag178 = 0;

	public static boolean boolFlag179 = false;

	public static boolean boolFlag180 = false;

	public static boolean boolFlag181 = false;

	public static boolean boolFlag182 = false;

	public static boolean boolFlag183 = false;

	public static int intFlag184 = 0;

	public static int intFlag185 = 0;

	public static boolean boolFlag186 = false;

	public static boolean boolFlag187 = false;

	public static boolean boolFlag188 = false;

	public static int intFlag189 = 0;

	public static int intFlag190 = 0;

	public static int intFlag191 = 0;

	public static int intFlag192 = 0;

	public static int intFlag193 = 0;

	public static boolean boolFlag194 = false;

	public static int intFlag195 = 0;

	public static int intFlag196 = 0;

	public static int intFlag197 = 0;

	public static int intFlag198 = 0;

	public static int intFlag199 = 0;

	public static boolean boolFlag200 = false;

	public static boolean boolFlag201 = false;

	public static int intFlag202 = 0;

	public static int intFlag203 = 0;

	public static boolean boolFlag204 = false;

	public static int intFlag205 = 0;

	public static boolean boolFlag206 = false;

	public static int intFlag207 = 0;

	public static int intFlag208 = 0;

	public static int intFlag209 = 0;

	public static int intFlag210 = 0;

	public static boolean boolFlag211 = false;

	public static int intFlag212 = 0;

	public static boolean boolFlag213 = false;

	public static int intFlag214 = 0;

	public static int intFlag215 = 0;

	public static boolean boolFlag216 = false;

	public static boolean boolFlag217 = false;

	public static boolean boolFlag218 = false;

	public static int intFlag219 = 0;

	public static boolean boolFlag220 = false;

	public static boolean boolFlag221 = false;

	public static boolean boolFlag222 = false;

	public static boolean boolFlag223 = false;

	public static int intFlag224 = 0;

	public static boolean boolFlag225 = false;

	public static boolean boolFlag226 = false;

	public static int intFlag227 = 0;

	public static boolean boolFlag228 = false;

	public static int intFlag229 = 0;

	public static int intFlag230 = 0;

	public static int intFlag231 = 0;

	public static int intFlag232 = 0;

	public static int intFlag233 = 0;

	public static boolean boolFlag234 = false;

	public static boolean boolFlag235 = false;

	public static int intFlag236 = 0;

	public static int intFlag237 = 0;

	public static int intFlag238 = 0;

	public static boolean boolFlag239 = false;

	public static boolean boolFlag240 = false;

	public static int intFlag241 = 0;

	public static boolean boolFlag242 = false;

	public static int intFlag243 = 0;

	public static int intFlag244 = 0;

	public static boolean boolFlag245 = false;

	public static boolean boolFlag246 = false;

	public static int intFlag247 = 0;

	public static boolean boolFlag248 = false;

	public static int intFlag249 = 0;

	public static boolean boolFlag250 = false;

	public static int intFlag251 = 0;

	public static boolean boolFlag252 = false;

	public static boolean boolFlag253 = false;

	public static boolean boolFlag254 = false;

	public static boolean boolFlag255 = false;

	public static int intFlag256 = 0;

	public static int intFlag257 = 0;

	public static boolean boolFlag258 = false;

	public static int intFlag259 = 0;

	public static boolean boolFlag260 = false;

	public static boolean boolFlag261 = false;

	public static int intFlag262 = 0;

	public static int intFlag263 = 0;

	public static boolean boolFlag264 = false;

	public static int intFlag265 = 0;

	public static boolean boolFlag266 = false;

	public static int intFlag267 = 0;

	public static int intFlag268 = 0;

	public static int intFlag269 = 0;

	public static boolean boolFlag270 = false;

	public static boolean boolFlag271 = false;

	public static int intFlag272 = 0;

	public static int intFlag273 = 0;

	public static int intFlag274 = 0;

	public static boolean boolFlag275 = false;

	public static int intFlag276 = 0;

	public static boolean boolFlag277 = false;

	public static int intFlag278 = 0;

	public static boolean boolFlag279 = false;

	public static int intFlag280 = 0;

	public static int intFlag281 = 0;

	public static int intFlag282 = 0;

	public static boolean boolFlag283 = false;

	public static int intFlag284 = 0;

	public static int intFlag285 = 0;

	public static boolean boolFlag286 = false;

	public static boolean boolFlag287 = false;

	public static boolean boolFlag288 = false;

	public static int intFlag289 = 0;

	public static boolean boolFlag290 = false;

	public static boolean boolFlag291 = false;

	public static boolean boolFlag292 = false;

	public static int intFlag293 = 0;

	public static boolean boolFlag294 = false;

	public static boolean boolFlag295 = false;

	public static boolean boolFlag296 = false;

	public static boolean boolFlag297 = false;

	public static int intFlag298 = 0;

	public static int intFlag299 = 0;

	public static boolean boolFlag300 = false;

	public static int intFlag301 = 0;

	public static int intFlag302 = 0;

	public static int intFlag303 = 0;

	public static int intFlag304 = 0;

	public static int intFlag305 = 0;

	public static boolean boolFlag306 = false;

	public static boolean boolFlag307 = false;

	public static int intFlag308 = 0;

	public static boolean boolFlag309 = false;

	public static boolean boolFlag310 = false;

	public static boolean boolFlag311 = false;

	public static boolean boolFlag312 = false;

	public static int intFlag313 = 0;

	public static int intFlag314 = 0;

	public static boolean boolFlag315 = false;

	public static boolean boolFlag316 = false;

	public static int intFlag317 = 0;

	public static boolean boolFlag318 = false;

	public static boolean boolFlag319 = false;

	public static boolean boolFlag320 = false;

	public static int intFlag321 = 0;

	public static boolean boolFlag322 = false;

	public static int intFlag323 = 0;

	public static boolean boolFlag324 = false;

	public static int intFlag325 = 0;

	public static int intFlag326 = 0;

	public static boolean boolFlag327 = false;

	public static int intFlag328 = 0;

	public static int intFlag329 = 0;

	public static int intFlag330 = 0;

	public static boolean boolFlag331 = false;

	public static int intFlag332 = 0;

	public static int intFlag333 = 0;

	public static int intFlag334 = 0;

	public static int intFlag335 = 0;

	public static boolean boolFlag336 = false;

	public static int intFlag337 = 0;

	public static boolean boolFlag338 = false;

	public static int intFlag339 = 0;

	public static boolean boolFlag340 = false;

	public static boolean boolFlag341 = false;

	public static boolean boolFlag342 = false;

	public static boolean boolFlag343 = false;

	public static boolean boolFlag344 = false;

	public static int intFlag345 = 0;

	public static int intFlag346 = 0;

	public static boolean boolFlag347 = false;

	public static int intFlag348 = 0;

	public static int intFlag349 = 0;

	public static boolean boolFlag350 = false;

	public static boolean boolFlag351 = false;

	public static int intFlag352 = 0;

	public static boolean boolFlag353 = false;

	public static int intFlag354 = 0;

	public static int loopGuard = 0;

	public static boolean boolFlag356 = false;

	public static int intFlag357 = 0;

	public static int intFlag358 = 0;

	public static int intFlag359 = 0;

	public static boolean boolFlag360 = false;

	public static int intFlag361 = 0;

	public static int intFlag362 = 0;

	public static boolean boolFlag363 = false;

	public static int intFlag364 = 0;

	public static boolean boolFlag365 = false;

	public static boolean boolFlag366 = false;

	public static boolean boolFlag367 = false;

	public static int intFlag368 = 0;

	public static int intFlag369 = 0;

	public static boolean boolFlag370 = false;

	public static int intFlag371 = 0;

	public static int intFlag372 = 0;

	public static int intFlag373 = 0;

	public static int intFlag374 = 0;

	public static int intFlag375 = 0;

	public static int intFlag376 = 0;

	public static boolean boolFlag377 = false;

	public static int intFlag378 = 0;

	public static int intFlag379 = 0;

	public static boolean boolFlag380 = false;

	public static int intFlag381 = 0;

	public static int intFlag382 = 0;

	public static int intFlag383 = 0;

	public static boolean boolFlag384 = false;

	public static boolean boolFlag385 = false;

	public static int intFlag386 = 0;

	public static boolean boolFlag387 = false;

	public static int intFlag388 = 0;

	public static boolean boolFlag389 = false;

	public static int intFlag390 = 0;

	public static boolean boolFlag391 = false;

	public static boolean boolFlag392 = false;

	public static boolean boolFlag393 = false;

	public static int intFlag394 = 0;

	public static int intFlag395 = 0;

	public static boolean boolFlag396 = false;

	public static int intFlag397 = 0;

	public static int intFlag398 = 0;

	public static int intFlag399 = 0;

	public static int intFlag400 = 0;

	public static int intFlag401 = 0;

	public static int intFlag402 = 0;

	public static boolean boolFlag403 = false;

	public static boolean boolFlag404 = false;

	public static boolean boolFlag405 = false;

	public static boolean boolFlag406 = false;

	public static boolean boolFlag407 = false;

	public static boolean boolFlag408 = false;

	public static boolean boolFlag409 = false;

	public static int intFlag410 = 0;

	public static boolean boolFlag411 = false;

	public static boolean boolFlag412 = false;

	public static int intFlag413 = 0;

	public static int intFlag414 = 0;

	public static int intFlag415 = 0;

	public static int intFlag416 = 0;

	public static int intFlag417 = 0;

	public static boolean boolFlag418 = false;

	public static int intFlag419 = 0;

	public static boolean boolFlag420 = false;

	public static int intFlag421 = 0;

	public static boolean boolFlag422 = false;

	public static boolean boolFlag423 = false;

	public static int intFlag424 = 0;

	public static int intFlag425 = 0;

	public static int intFlag426 = 0;

	public static int intFlag427 = 0;

	public static int intFlag428 = 0;

	public static int intFlag429 = 0;

	public static int intFlag430 = 0;

	public static int intFlag431 = 0;

	public static int intFlag432 = 0;

	public static int intFlag433 = 0;

	public static boolean boolFlag434 = false;

	public static int intFlag435 = 0;

	public static boolean boolFlag436 = false;

	public static boolean boolFlag437 = false;

	public static boolean boolFlag438 = false;

	public static int intFlag439 = 0;

	public static boolean boolFlag440 = false;

	public static boolean boolFlag441 = false;

	public static boolean boolFlag442 = false;

	public static boolean boolFlag443 = false;

	public static boolean boolFlag444 = false;

	public static boolean boolFlag445 = false;

	public static int intFlag446 = 0;

	public static boolean boolFlag447 = false;

	public static boolean boolFlag448 = false;

	public static int intFlag449 = 0;

	public static boolean boolFlag450 = false;

	public static boolean boolFlag451 = false;

	public static boolean boolFlag452 = false;

	public static boolean boolFlag453 = false;

	public static int intFlag454 = 0;

	public static boolean boolFlag455 = false;

	public static int intFlag456 = 0;

	public static boolean boolFlag457 = false;

	public static int intFlag458 = 0;

	public static boolean boolFlag459 = false;

	public static int intFlag460 = 0;

	public static int intFlag461 = 0;

	public static int intFlag462 = 0;

	public static boolean boolFlag463 = false;

	public static int intFlag464 = 0;

	public static int intFlag465 = 0;

	public static int intFlag466 = 0;

	public static int intFlag467 = 0;

	public static int intFlag468 = 0;

	public static boolean boolFlag469 = false;

	public static boolean boolFlag470 = false;

	public static boolean boolFlag471 = false;

	public static boolean boolFlag472 = false;

	public static boolean boolFlag473 = false;

	public static int intFlag474 = 0;

	public static int intFlag475 = 0;

	public static int intFlag476 = 0;

	public static boolean boolFlag477 = false;

	public static int intFlag478 = 0;

	public static boolean boolFlag479 = false;

	public static int intFlag480 = 0;

	public static int intFlag481 = 0;

	public static int intFlag482 = 0;

	public static boolean boolFlag483 = false;

	public static boolean boolFlag484 = false;

	public static boolean boolFlag485 = false;

	public static boolean boolFlag486 = false;

	public static int intFlag487 = 0;

	public static boolean boolFlag488 = false;

	/**
	 * These named booleans, like the numbered ones above, have no reader or writer in this class.
	 * A name does not prove what a flag controls, so trace its callers before changing its
	 * default.
	 */
	public static boolean controlFlag = false;

	public static int flowFlag = 0;

	public static boolean earlyExit = false;

	public static boolean singlePass = false;

	public static boolean fallThrough = false;

	public static boolean singleIteration = false;

	public static boolean active = false;

	public static boolean toggle = false;

	public static boolean ee = false;

	public static boolean stopLoops = false;

	public static boolean Pi = false;

	public static boolean stateFlag = false;

	public static boolean breakLoops = false;

	public static boolean bitCountFlag = false;

	public static boolean loopExitFlag = false;

	public static boolean inlineFlowFlag = false;

	public static boolean breakFlag = false;

	public static boolean alternateFlow = false;

	public static boolean tracing = false;

	public static boolean stopMatching = false;

	public static boolean stopIteration = false;

	public static boolean nameValueFlag = false;

	public static boolean matchLoopFlag = false;

	public static boolean loopBreakFlag = false;

	public static boolean instrumentA = false;

	public static boolean instrumentB = false;

	public static boolean instrumentC = false;

	public static boolean hotspotFlag = false;

	public static boolean hotspotFlowFlag = false;

	public static boolean trackingEnabled = false;

	public static boolean toggleFlag = false;

	public static boolean taskFlag = false;

	public static boolean stopAfterFirst = false;

	public static boolean stopAfterFirstPrefix = false;

	public static boolean stopAfterFirstPair = false;

	public static boolean stopAfterFirstEntry = false;

	public static boolean remotingFlag = false;

	public static boolean countEnabled = false;

	public static boolean countingEnabled = false;

	public static boolean threadLocalFlag = false;

	public static boolean egFlag = false;

	public static boolean stopFlag = false;

	public static boolean cancelLoops = false;

	public static boolean breakLoop = false;

	public static boolean arrayFlag = false;

	public static boolean enabled = false;

	/**
	 * These named int fields default to 0. If callers increment any of them with ++ from several
	 * threads, the read-modify-write is not atomic and updates can be lost. A value pushed past
	 * Integer.MAX_VALUE wraps to a negative number without any error.
	 */
	public static int flag = 0;

	public static int loopFlag = 0;

	public static int counter = 0;

	public static int flagCounter = 0;

	public static int mode = 0;

	public static int loopExitCounter = 0;

	public static int loopBreak = 0;

	public static int flowCounter = 0;

	public static int slowPathMode = 0;

	public static int mainCounter = 0;

	public static int lookupFlag = 0;

	public static int flagLevel = 0;

	public static int webServiceFlag = 0;

	public static int wcfFlag = 0;

	public static int watcherFlag = 0;

	public static int verboseFlag = 0;

	public static int pocoFlag = 0;

	public static int passCount = 0;

	public static int jmsFlag = 0;

	public static int instrumentD = 0;

	public static int guardCounter = 0;

	public static int fgFlag = 0;

	public static int debugLoadTimeTransform = 0;

	public static int copyCounter = 0;

	public static int controlCounter = 0;

	public static int trieMode = 0;

	public static int taskCounter = 0;

	public static int stringCounter = 0;

	public static int setCalls = 0;

	public static int parseControlFlag = 0;

	public static int flowControl = 0;

	public static int elementCounter = 0;

	public static int earlyStopCount = 0;

	public static int countingFlag = 0;

	public static int loopExit = 0;

	public static int longKeyMode = 0;

	public static int level = 0;

	public static int checkFlag = 0;

	/**
	 * The constructor is private and empty, so no instance can be made from outside the class and
	 * every member is reached through the class name.
	 */
	private AgentRuntimeFlags() {
	}

	/**
	 * Compares the argument by reference against JDBC, ADODOTNET and DB, and the || chain stops at
	 * the first match. For example, JDBC returns true after one test, DB returns true after three
	 * tests, and any other constant returns false. A null argument matches none of the constants,
	 * so it returns false instead of throwing.
	 */
	public static boolean isDatabaseExitPoint(TransactionExitPointType exitPointType) {
		return (TransactionExitPointType.JDBC == exitPointType) || (TransactionExitPointType.ADODOTNET == exitPointType)
				|| (TransactionExitPointType.DB == exitPointType);
	}

	/**
	 * Asks KernelContext.getInstance() on every call and keeps no copy of the result. Two calls
	 * can therefore return different values if the context changes between them. The result can be
	 * passed straight to isDatabaseExitPoint.
	 */
	public static TransactionExitPointType currentExitPointType() {
		return KernelContext.getInstance().getExitPointType();
	}
}

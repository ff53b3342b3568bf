package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionClassScanner;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * A class scanner that is run as a periodic scheduled task.
 * 
 * This class works by scanning classes from a list of classes in a periodic
 * scheduled task.
 * 
 */
class ClassBatchTask implements ManagedResource {

  private static final Logger LOG = Logger.getLogger(decode(unmask("")));

  private static final String[] STRINGS = { decode(unmask("")),
      decode(unmask("")),
      decode(unmask("")),
      decode(unmask("")) };

  private final EngineApi processor;

  /**
   * An array of class to scan.
   */
  private final Class<?>[] classes;

  /**
   * A cursor in the array of classes indicating the next class to be scanned
   */
  private int cursor;

  private final TimedExecutor scheduler;

  /**
   * The maximum number of classes processed per batch.
   */
  private final int batchSize;

  /**
   * The class filter; classes it flags are skipped.
   */
  private final TransactionClassScanner filter;

  private volatile TimedFuture handle;

  /**
   * Constructs a class batch scanner task.
   * 
   * @param classList An array of classes to be operated on.
   * @param execService The timed scheduling service to be used.
   * @param filter The class filter.
   * @param processor The current bytecode engine.
   * @param batchSize The batch size.
   */
  ClassBatchTask(Class<?>[] classList, TimedExecutor execService,
      TransactionClassScanner filter, final EngineApi processor, int batchSize) {
   if ( execService != null )
   {
       this.scheduler = execService;
   }
   else
   {
       this.scheduler = com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider.getTimedExecutor();
   }
    this.classes = classList;
    this.filter = filter;
    this.processor = processor;
    this.batchSize = batchSize;
  }

  /**
   * Starts the class operation task at the specified interval.
   * 
   * @param delay Ignored; the first batch runs without delay.
   * @param interval The interval between batches in milliseconds.
   */
  void schedule(long delay, long interval) {
    handle = scheduler.scheduleAtRate(this, 0L, interval, AgentTimeUnit.MILLISECONDS);
  }

  /**
   * Processes up to batchSize supported classes and cancels the task once
   * every class has been visited.
   */
public void run() {
    int i = 0;

    for (; i < batchSize && this.cursor < classes.length;) {
      // get the next class to be loaded
      final Class<?> classToAdd = classes[this.cursor++];
      String className = classToAdd.getName().replace('.', '/');

      if (this.filter.shouldInstrumentClass(classToAdd, className)) {
        // the filter excludes this class
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format(STRINGS[1], className));
        }
        
        continue; 
      }
      
      //try to load the class
      try {
        if (this.processor.isSupported(classToAdd)) {
          this.processor.instrumentClasses(null, classToAdd);
          i++;
        } else if(LOG.isDebugEnabled()){
        	LOG.debug(String.format(STRINGS[0], className));
        }
      } catch (Throwable e) {
    	  LOG.error(String.format(STRINGS[2], e), e);
      }
    }

    LOG.info(String.format(STRINGS[3], Integer.valueOf(i)));
    
    if (this.cursor >= classes.length && handle != null) {
      handle.cancel(false);
    }
  }

  private static char[] unmask(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x58;
    }
    return chars;
  }

  // Decodes the XOR-masked string constants.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 70;
          break;
        case 1:
          key = 57;
          break;
        case 2:
          key = 11;
          break;
        case 3:
          key = 11;
          break;
        default:
          key = 88;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
